package example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import hosts.LocalHosts;

public class EngineExampleTest {

	@Test
	public void putsAndReadsBackAFile() throws Exception {
		LocalHosts.start();
		File file = File.createTempFile("example", ".txt");
		Files.write(file.toPath(), "example content".getBytes());
		String run = Long.toString(System.nanoTime(), 36);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			EngineExample.main(new String[] { "ex" + run, "pw", "ex-" + run, file.getPath() });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("Content: example content"));
		assertTrue(printed, printed.contains("name=" + file.getName()));
	}
}
