/*
 * Strips a known prefix from a path and prints the rest, here "cccc".
 */
package test;

public class testDate {

	public static void main(String[] args) {
		
		String abc = "folder4/Best Of May (2010)/cccc";
		String prefix = "folder4/Best Of May (2010)/";
		
		if (abc.startsWith("folder4/Best Of May (2010)/")) {
		System.out.println(abc.substring(abc.indexOf(prefix)+prefix.length()));
		}

	}

	

}
