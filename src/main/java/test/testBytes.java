/*
 * Prints the length of a fixed string literal, counting its characters as Java sees them.
 */
package test;

public class testBytes {

	public static void main(String[] args) {
		
		String abc = "F:DropboxDropboxabcbbbbcccddddeeeeffffaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaacccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccccaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";
		
		System.out.println(abc.length());

	}

}
