/*
 * Runs HDFSAdapter against the HDFS host and port from the settings, once LocalHosts.start has
 * run. The tests check that constructing an adapter recreates the chunk directory, and that store,
 * overwrite, append, range read, rename, size and cache-folder copy return the documented values
 * and error codes. The tests share the one adapter from FSAdapter.getInstance, and each names its
 * files with System.nanoTime so that runs do not collide.
 */
package com.garmevan.cloudstorage.server.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmevan.cloudstorage.server.conf.ConfigManager;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.BeforeClass;
import org.junit.Test;

import hosts.LocalHosts;

public class HDFSAdapterTest {

	/**
	 * Read when the class loads, so the properties are loaded before hosts() runs.
	 */
	private static ConfigManager cm = ConfigManager.getInstance();
	private static FSAdapter adapter;

	/**
	 * Runs once before any test; the adapter is taken only after LocalHosts.start so that
	 * getInstance builds it with the hosts already running.
	 */
	@BeforeClass
	public static void hosts() throws Exception {
		LocalHosts.start();
		adapter = FSAdapter.getInstance();
	}

	private static ByteArrayInputStream in(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	private static String read(String name) throws ErrorCodeException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses the overload with two output streams, passing null for the second.
		adapter.retrieveFile(name, out, null);
		return out.toString();
	}

	@Test
	public void connectsAndCreatesTheChunkDirectory() throws Exception {
		FileSystem fs = FileSystem.get(new URI("hdfs://" + cm.$HDFSHost() + ":" + cm.$HDFSPort()), new Configuration());
		Path chunks = new Path(cm.$HDFSChunkDir());
		// Deletes the chunk directory recursively, so the assertion below can only pass if the
		// HDFSAdapter constructor creates it again.
		fs.delete(chunks, true);
		new HDFSAdapter(cm.$HDFSHost(), cm.$HDFSPort());
		assertTrue(fs.isDirectory(chunks));
	}

	@Test
	public void storeAppendRenameAndSize() throws Exception {
		String name = "hadoop://adapter/" + System.nanoTime();
		// storeFile returns the number of bytes written, which is 5 for "hello".
		assertEquals(5, adapter.storeFile(name, in("hello"), null));
		assertEquals("hello", read(name));
		// Storing under the same name replaces the old content instead of appending to it, so both
		// the read and getFileSize below see only the 6 bytes of "world!".
		assertEquals(6, adapter.storeFile(name, in("world!"), 6, null));
		assertEquals("world!", read(name));
		// a size past 2 GB still gives a block size that HDFS takes
		assertEquals(3, adapter.storeFile(name + "-big", in("big"), 3L << 30, null));
		assertEquals(6, adapter.getFileSize(name));

		String appended = name + "-log";
		// The first appendFile creates the file and the second adds to it, which gives "abcd".
		adapter.appendFile(appended, in("ab"));
		adapter.appendFile(appended, in("cd"));
		assertEquals("abcd", read(appended));

		ByteArrayOutputStream range = new ByteArrayOutputStream();
		// Offset 1 with length 2 reads bytes 1 and 2 of "abcd", which are "bc", and returns the
		// count 2.
		assertEquals(2, adapter.retrieveFile(appended, range, 1, 2));
		assertEquals("bc", range.toString());
		try {
			// Offset 3 plus length 2 is 5, past the end of the 4-byte file, so the call must throw
			// an ErrorCodeException rather than return a short read.
			adapter.retrieveFile(appended, new ByteArrayOutputStream(), 3, 2);
			fail();
		} catch (ErrorCodeException e) {
			assertEquals(40000503L, e.getErrorCode());
		}

		// After the rename, the old name reports size -1, and renaming or reading it again throws
		// an ErrorCodeException, each with its own code.
		adapter.rename(appended, name + "-moved");
		assertEquals(-1, adapter.getFileSize(appended));
		assertEquals(4, adapter.getFileSize(name + "-moved"));
		try {
			adapter.rename(appended, name + "-again");
			fail();
		} catch (ErrorCodeException e) {
			assertEquals(40000200L, e.getErrorCode());
		}
		try {
			read(appended);
			fail();
		} catch (ErrorCodeException e) {
			assertEquals(40000401L, e.getErrorCode());
		}
	}

	@Test
	public void copyToCacheFolder() throws Exception {
		String name = "hadoop://adapter/" + System.nanoTime();
		adapter.storeFile(name, in("cached"), null);
		// A fresh temporary directory, so the "copy" file checked below can only come from this
		// call.
		File folder = Files.createTempDirectory("cache").toFile();
		// MD5("cached")
		assertEquals("1fb1a060534164a18a99494122825190", adapter.copyToCacheFolder(name, folder.getPath(), "copy"));
		assertArrayEquals("cached".getBytes(), Files.readAllBytes(new File(folder, "copy").toPath()));
		// A missing source gives null instead of an exception, while a missing target folder below
		// throws an ErrorCodeException.
		assertNull(adapter.copyToCacheFolder(name + "-missing", folder.getPath(), "none"));
		try {
			adapter.copyToCacheFolder(name, new File(folder, "missing").getPath(), "copy");
			fail();
		} catch (ErrorCodeException e) {
			assertEquals(5000100L, e.getErrorCode());
		}
	}
}
