/*
 * Captures what a Program prints to System.out by swapping in a PrintStream over an in-memory
 * buffer for the duration of the call.
 */
package support;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What a program prints to System.out.
 */
public class Stdout {

	public interface Program {
		void run() throws Exception;
	}

	public static String of(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stream is created with autoflush, so println output reaches the buffer.
		System.setOut(new PrintStream(buffer, true));
		try {
			program.run();
		} finally {
			// The real stream is restored even when the program throws; the exception then
			// propagates and the captured text is not returned.
			System.setOut(out);
		}
		// toString decodes the bytes with the platform default charset.
		return buffer.toString();
	}
}
