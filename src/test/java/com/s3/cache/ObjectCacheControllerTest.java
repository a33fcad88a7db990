/*
 * Tests ObjectCacheController, which chooses from per-object hit counts which objects to copy into
 * a cache folder. The first test runs its main end to end over logs saved through s3LogDAO. The
 * others call the planners directly: a greedy top-hits choice, the LP-based choice and its integer
 * programs, and the score, cost, earning and sorting helpers. They feed these with
 * ObjectMetadataCache entries built by meta and table. cacheSpace is a static that one test
 * changes, so each instance saves it and @After puts it back.
 */
package com.s3.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.logic.ctrl.GiantEngineS3;
import com.garmevan.cloudstorage.server.logic.entity.s3LogDAO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import hosts.LocalHosts;

public class ObjectCacheControllerTest {

	/**
	 * The value is read when the test instance is built, before the test body runs.
	 */
	private double cacheSpace = ObjectCacheController.cacheSpace;

	@After
	public void restoreCacheSpace() {
		ObjectCacheController.cacheSpace = cacheSpace;
	}

	/**
	 * Builds an entry for bucket "b", key "k", with a size in KB, a get-hit count and a
	 * metadata-hit count.
	 */
	static ObjectMetadataCache meta(double sizeKB, int getHits, int metadataHits) {
		ObjectMetadataCache meta = new ObjectMetadataCache("b", "k", sizeKB, getHits);
		meta.setMetadataHits(metadataHits);
		return meta;
	}

	/**
	 * Arguments alternate key, entry; an odd count would index past the end of the array.
	 */
	static Hashtable<String, ObjectMetadataCache> table(Object... keysAndMetas) {
		Hashtable<String, ObjectMetadataCache> table = new Hashtable<String, ObjectMetadataCache>();
		for (int i = 0; i < keysAndMetas.length; i += 2)
			table.put((String) keysAndMetas[i], (ObjectMetadataCache) keysAndMetas[i + 1]);
		return table;
	}

	/**
	 * Pulls the keys out of a list of Map.Entry values, in list order, so tests can compare
	 * orderings.
	 */
	static List<Object> keys(List<?> entries) {
		List<Object> keys = new ArrayList<Object>();
		for (Object entry : entries)
			keys.add(((Map.Entry<?, ?>) entry).getKey());
		return keys;
	}

	@Test
	public void mainPlansFromTheLogAndFillsTheCacheFolder() throws Exception {
		LocalHosts.start();
		String run = Long.toString(System.nanoTime(), 36);
		String user = "cache" + run, bucket = "cache-" + run;
		GiantEngineS3 s3 = new GiantEngineS3();
		s3.register(user, "pw");
		s3.PutBucket(user, bucket, null, false);
		// Both objects are 3 bytes, the first three letters of their keys.
		for (String key : new String[] { "hot", "cold" })
			s3.PutObject(user, bucket, key, 3L, new ByteArrayInputStream(key.substring(0, 3).getBytes()), 1,
					new Hashtable<String, Object>(), null);
		// hot is logged three times and cold once, so only hot ends up with hits.
		s3LogDAO logs = new s3LogDAO();
		// the first log of an object only makes its entry: hot gets 2 hits, cold none
		for (String key : new String[] { "hot", "hot", "hot", "cold" })
			logs.save(run + System.nanoTime(), user, "GetObject", 3L, "", "", "", "bucket=" + bucket + ";key=" + key);
		// main works on fixed paths: the cache folder E:/cacss and the log files under F:. These
		// must exist before it runs.
		File cache = new File("E:/cacss");
		cache.mkdirs();
		new File("F:").mkdirs();
		// A file left in the cache folder that main is expected to remove.
		File stale = new File(cache, "stale");
		stale.createNewFile();
		// The time log's length before the run; growth afterwards shows that main appended to it.
		long timeLog = new File("F:/LP_TimeLog").length();

		ObjectCacheController.main(new String[0]);

		// Cached entries are keyed as bucket|key.
		ObjectMetadataCache hot = GiantEngineS3.getS3CachedHashtable().get(bucket + "|hot");
		assertTrue(hot.isToCache());
		// The copy at hot's location holds the object's own bytes.
		assertArrayEquals("hot".getBytes(), Files.readAllBytes(new File(hot.getLocation()).toPath()));
		// The md5 recorded for hot equals the ETag that GetObject reports.
		assertEquals(((CloudFile) s3.GetObject(bucket, user, "hot", null, null).get("data")).get("ETag"), hot.getMd5());
		// cold is not cached, so its entry has no location.
		assertNull(GiantEngineS3.getS3CachedHashtable().get(bucket + "|cold").getLocation());
		assertFalse(stale.exists());
		assertTrue(new File("F:/LP_TimeLog").length() > timeLog);
		assertTrue(new File("F:/LP_ResultLog").exists());
	}

	@Test
	public void greedyTakesTopHitsUntilTheFirstMiss() {
		// With 500 KB, a (100 KB, the most hits) fits. big (1000 KB) comes next and does not fit,
		// so the greedy walk stops there, and c (10 KB) is left out even though it would fit.
		Hashtable<String, ObjectMetadataCache> objects = table("a", meta(100, 10, 10), "big", meta(1000, 5, 5), "c",
				meta(10, 3, 3));
		Hashtable<String, ObjectMetadataCache> plan = ObjectCacheController.cacheControllerDecisionMaking_ByTopHits(
				objects, null, null, null, null, 0, 500);
		assertTrue(plan.get("a").isToCache());
		assertFalse(plan.get("big").isToCache());
		assertFalse(plan.get("c").isToCache());

		// The second table holds what is already cached. rare is in it with a location and md5.
		ObjectMetadataCache cached = meta(1, 1, 1);
		cached.setLocation("E:/cacss/x");
		cached.setMd5("md5");
		plan = ObjectCacheController.cacheControllerDecisionMaking_ByTopHits(table("a", meta(100, 2, 2), "rare",
				meta(1, 1, 1)), table("rare", cached), null, null, null, 0, 500);
		// rare is not chosen, yet its location and md5 carry over into the plan.
		assertTrue(plan.get("a").isToCache());
		assertFalse(plan.get("rare").isToCache());
		assertEquals("E:/cacss/x", plan.get("rare").getLocation());
		assertEquals("md5", plan.get("rare").getMd5());
	}

	@Test
	public void lpPlanKeepsWithinTheCacheSpace() throws Exception {
		new File("F:").mkdirs();
		// 60, 50 and 40 KB in 100 KB: a part of an object is no choice
		Hashtable<String, ObjectMetadataCache> plan = ObjectCacheController.cacheControllerDecisionMaking(table("a",
				meta(60, 10, 10), "b", meta(50, 9, 9), "c", meta(40, 8, 8)), null, null, null, null, 0, 100);
		// a and c take 60 + 40 = 100 KB exactly, while a and b would need 110 KB.
		assertTrue(plan.get("a").isToCache());
		assertFalse(plan.get("b").isToCache());
		assertTrue(plan.get("c").isToCache());
	}

	@Test
	public void integerProgramsChooseWhatFits() {
		// rankedObjectHitStats and the solvers read the static cacheSpace; @After restores it.
		ObjectCacheController.cacheSpace = 100;
		// scores 30, 26 and 22: a and c fill the space exactly and beat b and c; a and b do not fit
		ArrayList<Map.Entry<String, ObjectMetadataCache>> ranked = ObjectCacheController.rankedObjectHitStats(table(
				"a", meta(60, 10, 10), "b", meta(50, 9, 9), "c", meta(40, 8, 8)));
		net.sf.javailp.Result result = ObjectCacheController.linearSolveObjectGets(ranked, 10);
		// The objective 52 is the sum of the scores of a and c, 30 + 22, from the comment above.
		assertEquals(52, result.getObjective().intValue());
		assertEquals(1, result.get("a").intValue());
		assertEquals(0, result.get("b").intValue());
		assertEquals(1, result.get("c").intValue());

		// changed has the same get and metadata hits as read, plus one metadata-change hit.
		ObjectMetadataCache changed = meta(1, 5, 5);
		changed.setMetadata_change_Hits(1);
		result = ObjectCacheController.linearSolveObjectMetadataHits(ObjectCacheController.rankedObjectHitStats(table(
				"read", meta(1, 5, 5), "changed", changed)));
		// The metadata program keeps read and drops changed; the objective of 5 is read's 5
		// metadata hits.
		assertEquals(1, result.get("read").intValue());
		assertEquals(0, result.get("changed").intValue());
		assertEquals(5, result.getObjective().intValue());
	}

	@Test
	public void scoresAndCosts() {
		// 1 KB, 2 hits: (0.001577 - 0.00007993) * 2 + 0.03368 - 0.001808 = 0.03486614, * 2 * 100
		assertEquals(6, ObjectCacheController.scoreFunction(meta(1, 2, 2)), 0);
		// 2 KB, 2 hits: (0.002026 - 0.0007463) * 2 + 0.04558 - 0.02771 = 0.0204294, * 2 * 100
		assertEquals(4, ObjectCacheController.scoreFunction(meta(2, 2, 2)), 0);
		// The same 2 KB object with one metadata hit instead of two scores 0.
		assertEquals(0, ObjectCacheController.scoreFunction(meta(2, 2, 1)), 0);
		// 3 MB, 10 hits: (0.004748 - 0.002451) * 10 + 0.1102 - 0.1403 = -0.00713
		assertEquals(-7, ObjectCacheController.scoreFunction(meta(3 * 1024, 10, 10)), 0);
		// A 60 MB object scores 0 where the 3 MB one scored -7.
		assertEquals(0, ObjectCacheController.scoreFunction(meta(60 * 1024, 10, 10)), 0);

		// 2048 KB, 1 get hit, 4 metadata hits and 2 metadata-change hits.
		ObjectMetadataCache meta = meta(2048, 1, 4);
		meta.setMetadata_change_Hits(2);
		assertEquals(500, ObjectCacheController.costFunction(meta), 1e-9);
		// Giving the object a location raises costFunction from 500 to 704.8, so the cost depends
		// on whether the object is already cached.
		meta.setLocation("E:/cacss/x");
		assertEquals(704.8, ObjectCacheController.costFunction(meta), 1e-9);
		assertEquals(5000, ObjectCacheController.costFunctionForMetadataHits(meta), 1e-9);
		// The metadata score is the metadata hits minus the metadata cost: 4 − 5000.
		assertEquals(4 - 5000, ObjectCacheController.scoreFunctionForMetadataHits(meta), 1e-9);

		ObjectMetadataCache earning = meta(1024, 1024, 20000);
		assertEquals(0.008 + 0.12, ObjectCacheController.expectedEarningFunction(earning), 1e-9);
	}

	@Test
	public void sorting() {
		Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
		counts.put("one", 1);
		counts.put("three", 3);
		counts.put("two", 2);
		// sortValue orders entries by value, largest first.
		assertEquals(Arrays.asList("three", "two", "one"), keys(ObjectCacheController.sortValue(counts)));
		Hashtable<String, ObjectMetadataCache> objects = table("gets", meta(1, 9, 1), "meta", meta(1, 1, 9), "none",
				meta(1, 0, 0));
		// Get-hit order is 9, 1, 0 and metadata-hit order is 9, 1, 0, which gives the two opposite
		// orders of gets and meta.
		assertEquals(Arrays.asList("gets", "meta", "none"), keys(ObjectCacheController.sortValueByObjectGetHits(objects)));
		assertEquals(Arrays.asList("meta", "gets", "none"), keys(ObjectCacheController.sortValueByObjectMetaHits(objects)));
	}

	@Test
	public void sigarReadsThisMachine() {
		// The CPU reading is a fraction between 0 and 1, not a percentage.
		double cpu = ObjectCacheController.getCPU_Percentage();
		assertTrue(cpu >= 0 && cpu <= 1);
		assertTrue(ObjectCacheController.getFreeRAM() > 0);
	}
}
