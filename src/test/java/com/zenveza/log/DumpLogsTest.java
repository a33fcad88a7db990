/*
 * Runs DumpLogs and GetDiskSize over the same two hourly filecounts files and checks what each
 * writes. replay writes the inputs under F:/cacss/raw and deletes earlier results in F:/cacss/top.
 * It then runs the given main and compares the three result files and F:/3Dlog. check expects a
 * header and nine rows, one per cache size. responseTimeBands checks the static response-time
 * helpers directly.
 */
package com.zenveza.log;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class DumpLogsTest {

	/**
	 * Lets a main that throws checked exceptions be passed as a lambda.
	 */
	interface Simulation {
		void main() throws Exception;
	}

	/**
	 * Hour 0 of 1 July 2013 plans, hour 1 scores: a.jpg (2 KB a request) has 4 hits and is cached
	 * at every cache size, b.jpg has 1 and is not; in hour 1 a.jpg is requested twice.
	 */
	static void replay(Simulation simulation) throws Exception {
		new File("F:/cacss/raw").mkdirs();
		new File("F:/cacss/top").mkdirs();
		// Each input line holds a file name, its hit count and its bytes; 8192 over 4 hits gives
		// a.jpg its 2 KB a request.
		Files.write(new File("F:/cacss/raw/filecounts-20130701-0").toPath(), "File:a.jpg 4 8192\nFile:b.jpg 1 2048\n".getBytes());
		Files.write(new File("F:/cacss/raw/filecounts-20130701-1").toPath(), "File:a.jpg 2 4096\n".getBytes());
		// Old result files are deleted so that only this run's output is checked.
		for (String name : new String[] { "mix", "puredisk", "purecache" })
			new File("F:/cacss/top/" + name).delete();

		simulation.main();

		// 2 requests of 2 KB with 2 at once: 2 * (0.002026 * 2 + 0.04558) from disk, 2 * (0.0007463 * 2 +
		// 0.02771) from cache
		double disk = 2 * (0.002026 * 2 + 0.04558), cache = 2 * (0.0007463 * 2 + 0.02771);
		// puredisk serves a.jpg from disk, one hit on disk and none in cache. purecache and mix
		// both serve it from cache.
		check("puredisk", disk, "1.0,0.0");
		check("purecache", cache, "0.0,1.0");
		check("mix", cache, "0.0,1.0");
		// F:/3Dlog gets one line for each file of hour 0.
		assertEquals("1 4 2048.0\n2 1 2048.0\n", new String(Files.readAllBytes(new File("F:/3Dlog").toPath())));
	}

	static void check(String name, double responseTime, String diskAndCacheHits) throws Exception {
		List<String> rows = Files.readAllLines(new File("F:/cacss/top/" + name).toPath());
		// A header row plus nine rows, one per cache size.
		assertEquals(10, rows.size());
		assertEquals("Total Reponse Time", rows.get(0).split(",")[0]);
		for (int si = 0; si < 9; si++) {
			String[] row = rows.get(si + 1).split(",");
			assertEquals(responseTime, Double.parseDouble(row[0]), 1e-12);
			assertEquals(diskAndCacheHits, row[2] + "," + row[3]);
			// Row si has cache size 1024 · 4^si: 1024, 4096, … up to 1024 · 65536 = 67108864 at si
			// = 8.
			assertEquals(1024 * Math.pow(2, 2 * si), Double.parseDouble(row[5]), 0);
			// Column 11 names the hour-0 file the plan was built from.
			assertEquals("F:/cacss/raw/filecounts-20130701-0", row[11]);
		}
	}

	@Test
	public void dumpLogsReplaysTheHours() throws Exception {
		replay(() -> DumpLogs.main(new String[0]));
	}

	@Test
	public void getDiskSizeReplaysTheHours() throws Exception {
		replay(() -> GetDiskSize.main(new String[0]));
	}

	@Test
	public void responseTimeBands() {
		assertEquals(0.06584, DumpLogs.HDFSReponseTime(0.5, 10), 1e-12);
		assertEquals(0.15768, GetDiskSize.HDFSReponseTime(3, 10), 1e-12);
		// The same -0.00713 as the 3 MB, 10-hit score in ObjectCacheControllerTest.
		assertEquals(-0.00713, GetDiskSize.responseTimeImprove(3, 10), 1e-12);
		assertEquals(0, DumpLogs.responseTimeImprove(50, 10), 0);
		// The cache time for 1 KB with one request is the same pair of constants that gives that
		// test its 1 KB score.
		assertEquals(0.001808 + 7.993e-05, GetDiskSize.CacheReponseTime(1.0 / 1024, 1), 1e-12);
	}
}
