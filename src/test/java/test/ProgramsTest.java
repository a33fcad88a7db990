/*
 * Runs small command-line programs through their main and checks their printed output or effects.
 * Some need no servers; others are a 2 GB file writer, CloudFile's JSON form, and programs that
 * need the HDFS and HBase servers started by LocalHosts.start. put writes one cell in family pp,
 * either "path" with the given path or "other" with an empty value when the path is null.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmevan.cloudstorage.hbase.HBaseConfig;
import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.logic.ctrl.TestData;

import java.io.File;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

import hosts.LocalHosts;
import support.Stdout;

/**
 * The small command-line programs, each run as its main.
 */
public class ProgramsTest {

	static final String[] NO_ARGS = new String[0];

	@Test
	public void programsWithoutHosts() throws Exception {
		assertEquals("abc/\n", Stdout.of(() -> test1.main(NO_ARGS)));
		assertEquals("240\n", Stdout.of(() -> testBytes.main(NO_ARGS)));
		assertEquals("cccc\n", Stdout.of(() -> testDate.main(NO_ARGS)));
		assertEquals(Long.MAX_VALUE + "\n", Stdout.of(() -> testMax.main(NO_ARGS)));
		assertEquals("1\n", Stdout.of(() -> TestData.main(NO_ARGS)));
		// mkdirtest prints a number, then "0 seconds".
		assertTrue(Stdout.of(() -> mkdirtest.main(NO_ARGS)).matches("\\d+\n0 seconds\n"));
	}

	@Test
	public void fileCreateTestMakesA2GBFile() throws Exception {
		// The program writes to G:/2GFile; the parent is made first and the file is deleted
		// afterwards.
		File file = new File("G:/2GFile");
		file.getParentFile().mkdirs();
		FileCreateTest.main(NO_ARGS);
		// 2147483648 = 2^31 bytes.
		assertEquals(2147483648L, file.length());
		file.delete();
	}

	@Test
	public void cloudEntityJson() {
		CloudFile file = new CloudFile();
		assertEquals("{}", file.$json());
		file.put("name", "a.txt");
		// Values are single-quoted and keys left bare.
		assertEquals("{name:'a.txt'}", file.$json());
	}

	@Test
	public void testHadoopMakesJiba2() throws Exception {
		LocalHosts.start();
		FileSystem fs = FileSystem.get(new URI("hdfs://localhost:9000"), new Configuration());
		Path jiba2 = new Path(fs.getHomeDirectory(), "jiba2");
		// Deleting first makes the exists check reflect this run; false means the delete is not
		// recursive.
		fs.delete(jiba2, false);
		String printed = Stdout.of(() -> testHadoop.main(NO_ARGS));
		// The program prints the home directory, then the filesystem URI.
		assertEquals(fs.getHomeDirectory() + "\nhdfs://localhost:9000\n", printed);
		assertTrue(fs.exists(jiba2));
	}

	static void put(HTableInterface table, String row, String path) throws Exception {
		Put put = new Put(Bytes.toBytes(row));
		put.add(Bytes.toBytes("pp"), Bytes.toBytes(path == null ? "other" : "path"), Bytes.toBytes(path == null ? "" : path));
		table.put(put);
	}

	@Test
	public void scanColumnPrintsMatchingPaths() throws Exception {
		LocalHosts.start();
		HTableInterface dir = HBaseConfig.getTable("dir");
		String run = Long.toString(System.nanoTime(), 36);
		put(dir, "match" + run, "/a/test1/");
		put(dir, "deeper" + run, "/a/b/test1/");
		put(dir, "nopath" + run, null);
		String printed = Stdout.of(() -> scanColumn.main(NO_ARGS));
		// Each matching row prints as two "Found row:" lines, its key and then its path. A row
		// with no path prints null as its path, and the row with the deeper path /a/b/test1/ does
		// not appear at all.
		assertTrue(printed, printed.contains("Found row: match" + run + "\nFound row: /a/test1/\n"));
		assertTrue(printed, printed.contains("Found row: nopath" + run + "\nFound row: null\n"));
		assertFalse(printed, printed.contains("deeper" + run));
	}

	@Test
	public void cleanAllEmptiesDirectory2() throws Exception {
		LocalHosts.start();
		HTableInterface directory2 = HBaseConfig.getTable("directory2");
		put(directory2, "one", "/1/");
		put(directory2, "two", "/2/");
		String printed = Stdout.of(() -> cleanAll.main(NO_ARGS));
		// Output starts with "/" and then lists the rows it found.
		assertTrue(printed, printed.startsWith("/\nFound row: "));
		// After cleanAll, a full scan of directory2 finds no rows.
		assertFalse(directory2.getScanner(new Scan()).iterator().hasNext());
	}
}
