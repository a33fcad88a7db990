/*
 * Checks that the MapReduceMain program writes a per-bucket row count into the HBase table s4. The
 * test creates a fresh user and bucket holding two one-byte objects through GiantEngineS3. It then
 * launches the program as a child process with this JVM's options and class path, and waits up to
 * five minutes for it to finish. Last, it reads the "total" cell of family "pp" in the bucket's
 * row.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmevan.cloudstorage.hbase.HBaseConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

import hosts.LocalHosts;

public class MapReduceMainTest {

	@Test
	public void countsTheRowsOfEachBucketIntoS4() throws Exception {
		// The local servers must be up before any GiantEngineS3 call, and the child process uses
		// the same servers.
		LocalHosts.start();
		// A base-36 nanosecond suffix keeps each run's user and bucket from clashing with those of
		// earlier runs against the same store.
		String run = Long.toString(System.nanoTime(), 36), user = "mr" + run, bucket = "mr-" + run;
		GiantEngineS3 s3 = new GiantEngineS3();
		s3.register(user, "pw");
		s3.PutBucket(user, bucket, null, false);
		for (String key : new String[] { "a", "b" })
			s3.PutObject(user, bucket, key, 1L, new ByteArrayInputStream(new byte[1]), 1, new Hashtable<String, Object>(), null);

		// main ends in System.exit, so it runs in a JVM of its own
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// The child gets the same JVM options as the test's own JVM.
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(MapReduceMain.class.getName());
		// Standard error is merged into standard output, and both go to MapReduceMain.log in the
		// working directory, so a failed run leaves its output there.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("MapReduceMain.log"))
				.start();
		// waitFor returns false on timeout, so a hung child fails the test instead of blocking it.
		assertTrue(process.waitFor(5, TimeUnit.MINUTES));
		assertEquals(0, process.exitValue());
		// the bucket's own row and its two objects
		assertEquals("3", Bytes.toString(HBaseConfig.getTable("s4").get(new Get(Bytes.toBytes(bucket))).getValue(
				Bytes.toBytes("pp"), Bytes.toBytes("total"))));
	}
}
