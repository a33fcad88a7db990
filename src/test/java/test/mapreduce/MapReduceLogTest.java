/*
 * Runs two log-counting jobs end to end against in-process hosts. Each test saves S3 access log
 * records for one fresh bucket/key pair through s3LogDAO, runs a job's main with stdout captured,
 * and checks the printed count and what the job wrote under /cacss on HDFS. hosts() must run
 * first, because it starts the hosts and opens the shared fs that newest() reads.
 */
package test.mapreduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmevan.cloudstorage.server.logic.entity.s3LogDAO;

import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.BeforeClass;
import org.junit.Test;

import hosts.LocalHosts;
import support.Stdout;

public class MapReduceLogTest {

	private static FileSystem fs;
	/**
	 * JUnit builds one instance per test method, so each test gets its own stamped key and counts
	 * only its own records; split on "/" it gives a bucket such as "mr" plus base-36 digits, and
	 * "k".
	 */
	private String key = "mr" + Long.toString(System.nanoTime(), 36) + "/k";

	@BeforeClass
	public static void hosts() throws Exception {
		LocalHosts.start();
		fs = FileSystem.get(new URI("hdfs://localhost:9000"), new Configuration());
	}

	void log(String... types) {
		String[] parts = key.split("/");
		// Each type becomes one record whose last field reads bucket=<parts[0]>;key=k, with its
		// own nanoTime-based id.
		for (String type : types)
			new s3LogDAO().save("mr" + System.nanoTime(), "payer", type, 1L, "", "", "", "bucket=" + parts[0] + ";key="
					+ parts[1]);
	}

	/** The newest raw log under /cacss/, or its result. */
	static String newest(String suffix) throws Exception {
		String newest = "";
		// Names are compared as strings, not numbers, so the newest is the greatest in character
		// order.
		for (FileStatus status : fs.listStatus(new Path("/cacss")))
			if (status.getPath().getName().matches("s3Log-\\d+") && status.getPath().getName().compareTo(newest) > 0)
				newest = status.getPath().getName();
		InputStream in = fs.open(new Path("/cacss/" + newest + suffix));
		String text = new String(in.readAllBytes());
		in.close();
		return text;
	}

	@Test
	public void mapReduceLogWritesOneKeyALine() throws Exception {
		log("GetObject", "GetObject", "PutObject", "GetObject");
		String printed = Stdout.of(() -> MapReduceLog.main(new String[0]));
		// Three GetObject records and one PutObject give 3, so this job is expected to count only
		// the gets.
		assertTrue(printed, printed.contains("Key : " + key + " Value : 3\n"));
		List<String> lines = Arrays.asList(newest("").split("\n"));
		// The raw log is expected to hold the bare key as a whole line once per GetObject record.
		assertEquals(3, lines.stream().filter(key::equals).count());
	}

	@Test
	public void mapReduceLogFullCountsGetsAndPuts() throws Exception {
		log("GetObject", "PutObject", "GetObject");
		String printed = Stdout.of(() -> MapReduceLogFull.main(new String[0]));
		// Here 3 covers both gets and the put.
		assertTrue(printed, printed.contains("Key : " + key + " Value : 3\n"));
		assertTrue(newest("").contains("PutObject " + key + "\n"));
		// The result sits under the raw log's name plus _result, one line per key: key, a tab,
		// then the get and put counts.
		assertTrue(newest("_result/part-00000").contains(key + "\tg:2,p:1\n"));
	}
}
