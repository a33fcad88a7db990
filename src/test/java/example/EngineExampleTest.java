/*
 * Runs EngineExample's main against the local hosts with a user, password, bucket and temporary
 * file path. The test then checks that the output shows the file's name and its content read back.
 */
package example;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import support.Stdout;

import hosts.LocalHosts;

public class EngineExampleTest {

	@Test
	public void putsAndReadsBackAFile() throws Exception {
		LocalHosts.start();
		File file = File.createTempFile("example", ".txt");
		Files.write(file.toPath(), "example content".getBytes());
		// The suffix gives each run a new user and bucket.
		String run = Long.toString(System.nanoTime(), 36);
		String printed = Stdout.of(() -> EngineExample.main(new String[] { "ex" + run, "pw", "ex-" + run, file.getPath() }));
		assertTrue(printed, printed.contains("Content: example content"));
		assertTrue(printed, printed.contains("name=" + file.getName()));
	}
}
