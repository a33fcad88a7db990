/*
 * Prints the largest long value, 9223372036854775807.
 */
package test;

public class testMax {

	public static void main(String[] args) {
		 System.out.println(Long.MAX_VALUE);

	}

}
