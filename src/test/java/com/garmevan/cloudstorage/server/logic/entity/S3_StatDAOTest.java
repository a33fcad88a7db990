/*
 * Tests how S3_StatDAO stores and queries Storagestatistics rows of type "total" and "bucket" for
 * one login unique to the run. Rows are written both singly and as a list. They are then read back
 * as the newest totals, as the newest rows of one bucket, and as the state of every bucket at one
 * moment.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class S3_StatDAOTest {

	private S3_StatDAO dao = new S3_StatDAO();
	private String login = "stat" + Long.toString(System.nanoTime(), 36);

	Storagestatistics stat(String type, String bucket, long usedspace, Date time) {
		// The row id joins the login and a nanosecond time, so every row of a run is distinct.
		Storagestatistics stat = new Storagestatistics(login + System.nanoTime(), usedspace, login, time, bucket);
		stat.setType(type);
		return stat;
	}

	static List<Long> used(List<Storagestatistics> stats) {
		List<Long> used = new ArrayList<Long>();
		for (Storagestatistics stat : stats)
			used.add(stat.getUsedspace());
		return used;
	}

	@Test
	public void totalsBucketsAndSnapshots() {
		// earlier is a whole second one minute in the past, and later is 30 seconds after it.
		Date earlier = new Date(System.currentTimeMillis() / 1000 * 1000 - 60000), later = new Date(earlier.getTime() + 30000);
		dao.createNewStat(stat("total", "", 1, earlier));
		dao.createNewStat(Arrays.asList(stat("total", "", 2, later), stat("bucket", "a", 10, earlier), stat("bucket",
				"a", 11, later), stat("bucket", "b", 20, later)));

		// With a limit of 1, only the newer total, 2 at later, comes back.
		assertEquals(Arrays.asList(2L), used(dao.getTotalStats(login, 1)));
		// Bucket rows come newest first: 11 at later, then 10 at earlier.
		assertEquals(Arrays.asList(11L, 10L), used(dao.getBucketStats(login, "a", 2)));
		assertEquals(Arrays.asList(20L), used(dao.getBucketStats(login, "b", 1)));
		// At time later the snapshot holds one row per bucket, 11 for a and 20 for b. The DAO's
		// order is not asserted, so the list is sorted before comparing.
		List<Long> snapshot = used(dao.getStatusBuckets(login, later));
		snapshot.sort(null);
		assertEquals(Arrays.asList(11L, 20L), snapshot);
	}
}
