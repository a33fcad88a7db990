/*
 * Cuts a path just after its first delimiter following the prefix: with an empty prefix,
 * "abc/def/hig" gives firstSlash = 3 and prints "abc/".
 */
package test;

import java.io.IOException;

public class test1 {

	public static void main(String[] args) throws IOException {
		
		String filename="abc/def/hig";
		String prefix="";
		String delimiter="/";
		
		  // replaceFirst reads the prefix as a regular expression, so a prefix containing
		  // characters such as "(" or "." is matched as a pattern.
		  String filename_withoutPrefix = filename.replaceFirst(prefix, "");
          
          int firstSlash = filename_withoutPrefix.indexOf(delimiter);
          
          filename = filename.substring(0,prefix.length()+firstSlash+1);
          
          System.out.println(filename);
        		  	
	}
}
