/*
 * Times 10000 random UUID creations and prints the elapsed nanoseconds and the elapsed whole
 * seconds; the seconds use integer division, so any run under one second prints "0 seconds".
 */
package test;

import com.garmevan.cloudstorage.server.exception.ErrorCodeException;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class mkdirtest {

	public static void main(String[] args) throws ErrorCodeException, IOException {
		
		String folder = "test2/";
		long startTime = System.nanoTime();
		Date now = new Date();
		
		for(int i = 0; i<10000; i++)
		{
			UUID uuid1 = UUID.randomUUID();
		}
		
		Date now2 = new Date();
		long endTime = System.nanoTime();
		long duration = endTime - startTime;
		System.out.println(duration);
		System.out.println((now2.getTime() - now.getTime()) / 1000 + " seconds");

		}

}
