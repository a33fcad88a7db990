/*
 * Tests GiantEngineS3 end to end, once LocalHosts.start has run: users, buckets, objects, listing,
 * ACLs, quota, copy, multipart upload, deduplication, website settings, metadata caching and
 * statistics. Every name carries a base-36 suffix from System.nanoTime, so repeated runs against
 * stores that keep their data do not collide. Two users, the owner and another, are registered
 * once for the whole class; buckets are created through the bucket helper by the owner, with
 * location "eu". Refused operations are checked through expect, which compares the error code
 * carried by the ErrorCodeException.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garmevan.cloudstorage.hbase.HBaseConfig;
import com.garmevan.cloudstorage.server.adapter.FSAdapter;
import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.entity.CloudUser;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;
import com.garmevan.cloudstorage.server.logic.entity.S3_StatDAO;
import com.garmevan.cloudstorage.server.logic.entity.Storagestatistics;
import com.s3.cache.ObjectMetadataCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.BeforeClass;
import org.junit.Test;

import support.Stdout;

import hosts.LocalHosts;

public class GiantEngineS3Test {

	private static GiantEngineS3 s3;
	/**
	 * For example, a nanoTime of 1000 becomes "rs" in base 36, so the owner is named "ownerrs".
	 */
	private static String run = Long.toString(System.nanoTime(), 36);
	private static String user = "owner" + run;
	private static String other = "other" + run;

	@BeforeClass
	public static void hosts() throws Exception {
		LocalHosts.start();
		s3 = new GiantEngineS3();
		s3.register(user, "secret");
		s3.register(other, "secret");
	}

	/**
	 * If the call returns normally, fail throws an AssertionError; this is not an
	 * ErrorCodeException, so it passes through the catch and fails the test.
	 */
	static void expect(long code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("expected " + code);
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	static String bucket(String name, boolean deduplication) throws Exception {
		String bucket = name + "-" + run;
		s3.PutBucket(user, bucket, "eu", deduplication);
		return bucket;
	}

	/**
	 * The length is counted in bytes, not characters, and every put asks for 1 replica.
	 */
	static Map put(String bucket, String key, String content) throws Exception {
		byte[] bytes = content.getBytes();
		return s3.PutObject(user, bucket, key, (long) bytes.length, new ByteArrayInputStream(bytes), 1,
				new Hashtable<String, Object>(), null);
	}

	static CloudFile get(String bucket, String accessor, String key) throws Exception {
		return (CloudFile) s3.GetObject(bucket, accessor, key, null, null).get("data");
	}

	static String read(String bucket, String key) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the data through the object's "link" value rather than by key, so this checks that
		// the stored link points at the right file.
		s3.directAccessData((String) get(bucket, user, key).get("link"), out, null);
		return out.toString();
	}

	static List<String> names(Map listing) {
		List<String> names = new ArrayList<String>();
		for (Object file : (List<?>) listing.get("data"))
			names.add((String) ((CloudFile) file).get("name"));
		return names;
	}

	@Test
	public void registerAndUserInfo() throws Exception {
		String name = "reg" + run;
		CloudUser registered = s3.register(name, "pw");
		// The access key must be 32 characters long, and getUserInfo must return the same secure
		// key that register issued.
		assertEquals(32, ((String) registered.get("accesskey")).length());
		CloudUser info = s3.getUserInfo(name);
		assertEquals(registered.get("securekey"), info.get("securekey"));
		assertEquals("active", info.get("status"));
		// Registering an existing name again throws an ErrorCodeException rather than overwriting
		// the user.
		expect(8000001, () -> s3.register(name, "again"));
		// longer than the column, so not stored
		assertNull(s3.register(name + "x".repeat(300), "pw"));
	}

	@Test
	public void buckets() throws Exception {
		String bucket = bucket("bkt", false);
		assertNotNull(s3.ExistBucket(bucket));
		assertEquals("eu", s3.GetBucketLocation(bucket, user).get("data"));
		List<String> listed = new ArrayList<String>();
		for (CloudFile file : s3.GetService(user))
			listed.add((String) file.get("name"));
		assertTrue(listed.contains(bucket));
		// Both conditions must be false: the owner's list is not empty, and the other user's
		// bucket list does not include this bucket.
		assertFalse(listed.isEmpty() || s3.GetService(other).toString().contains(bucket));
		// A name with an underscore is rejected, and so is a bucket name that is already taken.
		expect(40000411, () -> { s3.PutBucket(user, "bad_name", null, false); return null; });
		expect(6000200, () -> { s3.PutBucket(user, bucket, null, false); return null; });

		put(bucket, "a.txt", "12345");
		put(bucket, "b.txt", "123");
		// The bucket size is the sum of the object sizes, 5 + 3 = 8 bytes.
		assertEquals(8, s3.GetBucketSize(bucket));
		// Another user cannot delete the bucket, and the owner cannot delete it while it still
		// holds objects; after both objects are removed the delete succeeds, and a second delete
		// fails.
		expect(40000400, () -> { s3.DeleteBucket(other, bucket); return null; });
		expect(6000300, () -> { s3.DeleteBucket(user, bucket); return null; });
		s3.DeleteObject(bucket, user, "a.txt", null);
		s3.DeleteObject(bucket, user, "b.txt", null);
		s3.DeleteBucket(user, bucket);
		assertNull(s3.ExistBucket(bucket));
		expect(6000100, () -> { s3.DeleteBucket(user, bucket); return null; });
	}

	@Test
	public void putGetOverwriteAndDelete() throws Exception {
		String bucket = bucket("obj", false);
		Map stored = put(bucket, "dir/file.txt", "first content");
		// "first content" is 13 bytes, which PutObject reports as a Long.
		assertEquals(13L, stored.get("bytesWritten"));
		assertEquals("first content", read(bucket, "dir/file.txt"));
		String firstLink = (String) get(bucket, user, "dir/file.txt").get("link");

		put(bucket, "dir/file.txt", "second");
		CloudFile file = get(bucket, user, "dir/file.txt");
		assertEquals("6", file.get("size"));
		assertEquals(user, file.get("owner"));
		assertEquals("second", read(bucket, "dir/file.txt"));
		// Overwriting must remove the first version's file, so its link reports size -1 in the
		// file store.
		assertEquals(-1, FSAdapter.getInstance().getFileSize(firstLink));
		assertEquals("6", ((CloudFile) s3.HeadObject(bucket, user, "dir/file.txt", null, null).get("data")).get("size"));
		assertNotNull(s3.existObject(bucket, "dir/file.txt"));
		// directFetchMetaResult accepts either a bucket and key, or a single "bucket|key" row key;
		// the fsize column holds the size as text, here "6".
		assertEquals("second".length() + "", Bytes.toString(GiantEngineS3.directFetchMetaResult(bucket, "dir/file.txt")
				.getValue(GiantEngineS3.PROP_COL, Bytes.toBytes("fsize"))));
		assertFalse(GiantEngineS3.directFetchMetaResult(bucket + "|dir/file.txt").isEmpty());

		// A key containing a colon is rejected, a missing key is an error, and another user
		// without a grant is refused.
		expect(40000413, () -> put(bucket, "bad:key", "x"));
		expect(4000043, () -> get(bucket, user, "none"));
		expect(40000400, () -> get(bucket, other, "dir/file.txt"));

		String link = (String) file.get("link");
		assertNotNull(s3.DeleteObject(bucket, user, "dir/file.txt", null));
		assertNull(s3.existObject(bucket, "dir/file.txt"));
		// Deleting an object removes both its metadata row and its data file.
		assertEquals(-1, FSAdapter.getInstance().getFileSize(link));
	}

	@Test
	public void storageQuota() throws Exception {
		String bucket = bucket("quota", false);
		String login = "quota" + run;
		s3.register(login, "pw");
		// The owner gives login FULL_CONTROL on the bucket, so the refusal below can only come
		// from the storage total, not from a missing permission.
		s3.PutBucketAcl(bucket, user, grants(login, "FULL_CONTROL"));
		// Records a "total" statistic of 20 GiB (21,474,836,480 bytes) for login. After this, even
		// a 1-byte put by login is refused.
		Storagestatistics total = new Storagestatistics("total-" + run, 20L * 1024 * 1024 * 1024, login, new Date(), "");
		total.setType("total");
		new S3_StatDAO().createNewStat(total);
		expect(40000414, () -> s3.PutObject(login, bucket, "k", 1L, new ByteArrayInputStream(new byte[1]), 1,
				new Hashtable<String, Object>(), null));
	}

	@Test
	public void copy() throws Exception {
		String bucket = bucket("copy", false);
		put(bucket, "source", "copied bytes");
		s3.PutObjectCopy(user, bucket, "target", 1, bucket, "source", new Hashtable<String, Object>(), null);
		assertEquals("copied bytes", read(bucket, "target"));

		String deduplicated = bucket("copydd", true);
		put(deduplicated, "x1", "shared payload");
		// Copying out of a deduplicated bucket returns the source's fileMD5.
		assertEquals("4d86ad9016a5a75df86ff4cc5a9673c4", s3.PutObjectCopy(user, bucket, "from-dd", 1, deduplicated, "x1",
				new Hashtable<String, Object>(), null).get("fileMD5"));
		assertEquals("shared payload", read(bucket, "from-dd"));
		s3.DeleteObject(deduplicated, user, "x1", null);
		// The copy still reads correctly after its deduplicated source is deleted, so its data
		// cannot depend on that source object still existing.
		assertEquals("shared payload", read(bucket, "from-dd"));
	}

	@Test
	public void listing() throws Exception {
		String bucket = bucket("list", false);
		for (String key : new String[] { "a/1", "a/2", "b/1", "c" })
			put(bucket, key, key);
		// Keys come back in sorted order, and the prefix "a/" keeps only the keys that start with
		// it.
		assertEquals(Arrays.asList("a/1", "a/2", "b/1", "c"), names(s3.GetBucket(bucket, user, null, null, 0, null)));
		assertEquals(Arrays.asList("a/1", "a/2"), names(s3.GetBucket(bucket, user, null, null, 0, "a/")));
		Map common = s3.GetBucket(bucket, user, "/", null, 0, null);
		// With the delimiter "/", "a/1" and "a/2" fold into one "a/" entry and "b/1" into "b/",
		// both marked CommonPrefixes, while "c", which has no delimiter, is listed as itself.
		assertEquals(Arrays.asList("a/", "b/", "c"), names(common));
		assertEquals("CommonPrefixes", ((CloudFile) ((List<?>) common.get("data")).get(0)).get("S3_GET_Bucket_TYPE"));
		// The marker "a/2" lists only the keys after it. A maximum of 2 returns the first two keys
		// and sets IsTruncated.
		assertEquals(Arrays.asList("b/1", "c"), names(s3.GetBucket(bucket, user, null, "a/2", 0, null)));
		Map truncated = s3.GetBucket(bucket, user, null, null, 2, null);
		assertEquals(Arrays.asList("a/1", "a/2"), names(truncated));
		assertEquals(true, truncated.get("IsTruncated"));
		expect(40000400, () -> s3.GetBucket(bucket, other, null, null, 0, null));
	}

	/**
	 * Builds an ACL argument that maps one grantee to its list of permissions.
	 */
	static Hashtable<String, ArrayList<String>> grants(String grantee, String... permissions) {
		Hashtable<String, ArrayList<String>> grants = new Hashtable<String, ArrayList<String>>();
		grants.put(grantee, new ArrayList<String>(Arrays.asList(permissions)));
		return grants;
	}

	@Test
	public void acls() throws Exception {
		String bucket = bucket("acl", false);
		put(bucket, "k", "acl");
		expect(40000400, () -> s3.GetBucketAcl(bucket, other));
		s3.PutBucketAcl(bucket, user, grants(other, "READ", "READ_ACP"));
		Map<?, ?> data = (Map<?, ?>) s3.GetBucketAcl(bucket, other).get("data");
		// The grant gives the other user exactly READ and READ_ACP, while the owner keeps
		// FULL_CONTROL.
		assertEquals(Arrays.asList("READ", "READ_ACP"), data.get(other));
		assertEquals(Arrays.asList("FULL_CONTROL"), data.get(user));
		// A grant to a user that is not registered is rejected. A user holding only READ and
		// READ_ACP cannot change the ACL.
		expect(40000402, () -> s3.PutBucketAcl(bucket, user, grants("nobody" + run, "READ")));
		expect(40000400, () -> s3.PutBucketAcl(bucket, other, grants(other, "FULL_CONTROL")));

		expect(40000400, () -> s3.GetObjectAcl(bucket, other, "k", null));
		s3.PutObjectAcl(bucket, user, "k", grants(other, "READ"));
		assertEquals(Arrays.asList("READ"), ((Map<?, ?>) s3.GetObjectAcl(bucket, other, "k", null).get("data")).get(other));
		expect(40000402, () -> s3.PutObjectAcl(bucket, user, "k", grants("nobody" + run, "READ")));
		expect(40000400, () -> s3.PutObjectAcl(bucket, other, "k", grants(other, "WRITE_ACP")));

		// A null accessor, meaning no user, is refused until PutObjectAclAddPublic runs; after
		// that it can get the object, whose size is "3", the byte count of "acl".
		expect(40000400, () -> get(bucket, null, "k"));
		s3.PutObjectAclAddPublic(bucket, user, "k");
		assertEquals("3", get(bucket, null, "k").get("size"));
	}

	@Test
	public void publicBucketTakesAndShowsToAnyone() throws Exception {
		String bucket = bucket("pub", false);
		// Granting READ and WRITE to AllUsers lets a null user put an object, and lets both a null
		// user and the other user see it.
		s3.PutBucketAcl(bucket, user, grants("AllUsers", "READ", "WRITE"));
		s3.PutObject(null, bucket, "anon", 4L, new ByteArrayInputStream("anon".getBytes()), 1,
				new Hashtable<String, Object>(), null);
		assertEquals("anon", read(bucket, "anon"));
		assertEquals("4", ((CloudFile) s3.HeadObject(bucket, null, "anon", null, null).get("data")).get("size"));
		assertEquals("4", ((CloudFile) s3.HeadObject(bucket, other, "anon", null, null).get("data")).get("size"));
	}

	@Test
	public void website() throws Exception {
		String bucket = bucket("web", false);
		// isWebsiteEnabled returns null when no website settings exist, and a map with the index
		// document after PutBucketWebsite.
		assertNull(s3.isWebsiteEnabled(bucket));
		s3.PutBucketWebsite(user, bucket, "index.html", null);
		assertEquals("index.html", s3.isWebsiteEnabled(bucket).get("index"));
		s3.DeleteBucketWebsite(user, bucket);
		assertNull(s3.isWebsiteEnabled(bucket));
	}

	@Test
	public void multipartUpload() throws Exception {
		String bucket = bucket("multi", false);
		// The two parts are 6 and 5 bytes long; the ETag returned for part 1 is needed when
		// completing.
		String uploadId = s3.InitiateMultipartUploadService(bucket, user, "big", 1, new Hashtable<String, Object>());
		String etag1 = (String) s3.UploadPart(bucket, user, "big", uploadId, "1", 6L,
				new ByteArrayInputStream("part1-".getBytes())).get("fileMD5");
		s3.UploadPart(bucket, user, "big", uploadId, "2", 5L, new ByteArrayInputStream("part2".getBytes()));
		assertEquals(Arrays.asList("1", "2"), names(s3.ListParts(bucket, user, "big", uploadId, 1000, 0)));
		// The last argument is a part-number marker, so marker 1 lists only part 2.
		assertEquals(Arrays.asList("2"), names(s3.ListParts(bucket, user, "big", uploadId, 1000, 1)));
		List<?> uploads = (List<?>) s3.ListMultiPartsUploads(bucket, user, null, null, 1000, null, null).get("data");
		assertEquals("big", ((CloudFile) uploads.get(0)).get("name"));
		assertTrue(((CloudFile) uploads.get(0)).get("S3_MultiPartsUploads").toString().contains(uploadId));

		// Maps part number to ETag. The TreeMap keeps part numbers in sorted order.
		TreeMap<String, String> parts = new TreeMap<String, String>();
		parts.put("1", "not-" + etag1);
		// A wrong ETag for part 1 makes completion fail. With the right ETag for part 1 and an
		// empty one for part 2, it succeeds and writes 6 + 5 = 11 bytes.
		expect(7000200, () -> s3.Complete_Multipart_Upload(bucket, user, "big", uploadId, parts));
		parts.put("1", etag1);
		parts.put("2", "");
		assertEquals(11L, s3.Complete_Multipart_Upload(bucket, user, "big", uploadId, parts).get("bytesWritten"));
		assertEquals("part1-part2", read(bucket, "big"));

		String aborted = s3.InitiateMultipartUploadService(bucket, user, "gone", 1, new Hashtable<String, Object>());
		s3.UploadPart(bucket, user, "gone", aborted, "1", 1L, new ByteArrayInputStream("x".getBytes()));
		// Aborting removes both the part list and the part's file at bucket/uploadId/1, and any
		// later UploadPart to that upload is refused.
		s3.AboutMultipartUpload(bucket, user, "gone", aborted);
		assertTrue(names(s3.ListParts(bucket, user, "gone", aborted, 1000, 0)).isEmpty());
		assertEquals(-1, FSAdapter.getInstance().getFileSize(bucket + "/" + aborted + "/1"));
		expect(7000100, () -> s3.UploadPart(bucket, user, "gone", aborted, "2", 1L, new ByteArrayInputStream(new byte[1])));
	}

	@Test
	public void deduplication() throws Exception {
		String bucket = bucket("dedup", true);
		put(bucket, "one", "same content");
		put(bucket, "two", "same content");
		String link = (String) get(bucket, user, "one").get("link");
		assertEquals(link, get(bucket, user, "two").get("link"));
		assertTrue(link.startsWith("ddes://ddes/"));
		Map stats = s3.getStatisticsForBucket(bucket, user);
		// Both objects count as used space, 2 × 12 = 24 bytes for "same content", but the data is
		// stored once, so the actual space is 12.
		assertEquals("24", stats.get("usedspace"));
		assertEquals("12", stats.get("actualspace"));
		assertEquals("2", stats.get("totalobjects"));
		assertEquals("2", stats.get("num_sharedobjects"));
		assertEquals("2", stats.get("bucketLevelNumSharedObjects"));

		// The shared data outlives the first delete. After the last delete, both the file and its
		// "$ddes-" metadata row are gone.
		s3.DeleteObject(bucket, user, "one", null);
		assertEquals("same content", read(bucket, "two"));
		s3.DeleteObject(bucket, user, "two", null);
		assertEquals(-1, FSAdapter.getInstance().getFileSize(link));
		assertTrue(GiantEngineS3.directFetchMetaResult("$ddes-" + link.substring("ddes://ddes/".length())).isEmpty());
	}

	@Test
	public void cachedMetadataFollowsPutAndDelete() throws Exception {
		String bucket = bucket("cache", false);
		put(bucket, "k", "old");
		File cached = File.createTempFile("cached", null);
		// Puts a hand-built cache entry, whose local copy is a temporary file, under the engine's
		// "bucket|key" key, so the puts and deletes below act on it.
		ObjectMetadataCache meta = new ObjectMetadataCache(bucket, "k", 1, 1);
		meta.setLocation(cached.getPath());
		GiantEngineS3.getS3CachedHashtable().put(bucket + "|k", meta);

		// Overwriting the object deletes the cached local copy, clears its location and replaces
		// the cached metadata with the new fsize, "4". Deleting the object clears the cached
		// metadata.
		put(bucket, "k", "new!");
		assertFalse(cached.exists());
		assertNull(meta.getLocation());
		assertEquals("4", Bytes.toString(meta.getCachedMetaResult().getValue(GiantEngineS3.PROP_COL, Bytes.toBytes("fsize"))));
		s3.DeleteObject(bucket, user, "k", null);
		assertNull(meta.getCachedMetaResult());
		// removeCachedFile returns false for a key that has no cache entry.
		assertFalse(GiantEngineS3.removeCachedFile(bucket + "|none"));
	}

	@Test
	public void tableHealthAndUris() throws Exception {
		assertTrue(s3.checkHBaseTableHeath(new HTable(HBaseConfig.getConfig(), "s3")));
		// The path helpers work on slash-separated strings: the parent keeps its trailing slash,
		// the root is the first segment, and the current name is the last segment whether or not
		// the path ends with a slash.
		assertEquals("/a/b/", s3.parseParentUri("/a/b/c/"));
		assertEquals("a", GiantEngineS3.parseRoot("/a/b"));
		assertEquals("b", s3.parseCurrentDir("/a/b/"));
		assertEquals("c.txt", s3.parseCurrentDir("/a/b/c.txt"));
		assertEquals("b", s3.getFileNameFromUri("/a/b/"));
		assertEquals("b.txt", s3.getFileNameFromUri("/a/b.txt"));
	}

	@Test
	public void mainPrintsBucketStatistics() throws Exception {
		// The user and bucket "dedu1", with deduplication on, have fixed names and are kept
		// between runs, so each is created only if missing.
		if (s3.getUserInfo("dedu1") == null)
			s3.register("dedu1", "pw");
		if (s3.ExistBucket("dedu1") == null)
			s3.PutBucket("dedu1", "dedu1", null, true);
		// Each run adds a new 10-byte object under a key with the run suffix, so the bucket is
		// never empty and main cannot print a total of 0.
		s3.PutObject("dedu1", "dedu1", "k" + run, 10L, new ByteArrayInputStream("statistics".getBytes()), 1,
				new Hashtable<String, Object>(), null);
		String printed = Stdout.of(() -> GiantEngineS3.main(new String[0]));
		// The count that main prints for "dedu1" must match the totalobjects value from
		// getStatisticsForBucket.
		assertTrue(printed, printed.contains("*****totalObjects:" + s3.getStatisticsForBucket("dedu1", "dedu1").get("totalobjects")));
		assertFalse(printed.contains("*****totalObjects:0"));
	}
}
