/*
 * Scratch program that prints the text before the first hyphen of "1-123213", which is "1".
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

public class TestData {
	public static void main(String str[]){
		
		String str1="1-123213";
		System.out.println(str1.substring(0,str1.indexOf("-")));
	}

}
