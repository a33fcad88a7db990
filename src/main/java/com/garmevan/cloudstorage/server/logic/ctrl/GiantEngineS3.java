package com.garmevan.cloudstorage.server.logic.ctrl;

import com.s3.cache.ObjectMetadataCache;
import com.garmevan.cloudstorage.hbase.HBaseConfig;
import com.garmevan.cloudstorage.server.Handler;
import com.garmevan.cloudstorage.server.adapter.FSAdapter;
import com.garmevan.cloudstorage.server.conf.ConfigManager;
import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.entity.CloudUser;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;
import com.garmevan.cloudstorage.server.logic.entity.MetaFile;
import com.garmevan.cloudstorage.server.logic.entity.S3_StatDAO;
import com.garmevan.cloudstorage.server.logic.entity.Storagestatistics;
import com.garmevan.cloudstorage.server.logic.entity.Users;
import com.garmevan.cloudstorage.server.logic.entity.UsersDAO;
import com.garmevan.cloudstorage.shared.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.HTableInterface;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.BinaryComparator;
import org.apache.hadoop.hbase.filter.BinaryPrefixComparator;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.CompareFilter.CompareOp;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.RowFilter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.mapreduce.TableMapReduceUtil;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Apart from the column-name constants and two DAOs, an instance keeps no state of its own; the
 * metadata cache table is static and therefore shared by every instance in the JVM.
 */
public class GiantEngineS3 {

    /**
     * Declaration
     **/
    private static ConfigManager cm = ConfigManager.getInstance(); /* taking a instance of ConfigManager */
    /**
     * Maps a combined "bucket|key" string to its cache entry. It is created lazily by
     * getS3CachedHashtable. setModifiedMetadataCache reads this field directly, so it depends on
     * the getter or the setter having run first; the three cache helpers below ensure this by
     * calling the getter before they reach it.
     */
    private static Hashtable<String, ObjectMetadataCache> S3CachedHash = null;
    /**
     * Owner property. On object rows, PutObject, PutObjectCopy and InitiateMultipartUploadService
     * set it to the bucket owner rather than to the uploader.
     */
    private final byte[] OWNER = Bytes.toBytes("owner");
    /**
     * Property family of every row: bucket rows and object rows both keep owner, times, type,
     * location and so on here, each value stored as UTF-8 text through Bytes.toBytes(String).
     */
    public static final byte[] PROP_COL = Bytes.toBytes("pp");
    /**
     * Permission family: each qualifier is a user name or the literal "AllUsers", and each value
     * is an ACL string such as "READ;WRITE;" or "FULL_CONTROL", which permissionChecker splits on
     * ';'. PutBucketAcl and PutObjectAcl delete and rewrite this whole family.
     */
    public static final byte[] PERMISSION_COL = Bytes.toBytes("pm");
    /**
     * Sizes and the two timestamps are written as decimal text (Long.toString), not as 8-byte
     * longs, so readers parse them with Long.parseLong; for example a 2048-byte file is stored as
     * the four characters "2048".
     */
    private final byte[] FILESIZE = Bytes.toBytes("fsize");         //fileSize
    private final byte[] CREATE_TIME = Bytes.toBytes("crTime");    //created time
    private final byte[] LASTMODTIME = Bytes.toBytes("lmTime");    //lastmodified
    //HBase Table Name "s3"
    private static final String S3_TABLE = "s3";
    private final String VERSION_TABLE = "ver";
    /**
     * Object key exactly as the client gave it. The multipart methods and ListMultiPartsUploads
     * find and filter rows by this value rather than by the row key.
     */
    private final byte[] PATH = Bytes.toBytes("path");
    /**
     * Multipart family on an object row. The qualifier "<uploadId>" holds "Date=<millis>;", the
     * qualifier "<uploadId>/<partNumber>" holds "Etag=<md5>;Date=<millis>;Size=<bytes>;", and
     * ALL_UPLOADS lists the open upload IDs, each followed by ';', for example "id1;id2;".
     */
    private final byte[] UPLOADS_COL = Bytes.toBytes("uploads"); //Multiparts Uploads columns
    private final byte[] ALL_UPLOADS = Bytes.toBytes("alluploads"); //Multiparts Uploads columns
    public static final byte[] LOCATION = Bytes.toBytes("loc");       // storage location
    /**
     * Replica count as decimal text. GetObject, HeadObject, ListParts and the listings report
     * REDUCED_REDUNDANCY when it parses to 3 or less, and STANDARD otherwise or when the value is
     * absent.
     */
    private final byte[] TOTAL_REPLICA = Bytes.toBytes("total_re"); // total replica
    private final byte[] PUBLIC = Bytes.toBytes("public");           //"pri" - private
    private final byte[] NOTES = Bytes.toBytes("notes");
    private final byte[] TYPE = Bytes.toBytes("tp");
    /**
     * Values of the TYPE column: BUCKET marks bucket rows and OBJECT marks object rows, which is
     * how GetService finds buckets and how the listings leave bucket rows out.
     */
    private final byte[] BUCKET = Bytes.toBytes("bucket"); // value
    private final byte[] OBJECT = Bytes.toBytes("oj"); // value
    /**
     * Listing and size scans drop rows whose TYPE equals this value and, through separate filters,
     * rows whose TYPE equals VERSION.
     */
    private final byte[] TYPE_VERSION = Bytes.toBytes("version");
    /**
     * Bucket name copied into each row; GetService reads it from bucket rows and GetBucket filters
     * object rows on it.
     */
    private final byte[] BUCKET_NAME = Bytes.toBytes("bName");
    /**
     * MD5 reported by the adapter, handed back to clients as the ETag.
     */
    public static final byte[] FILEMD5 = Bytes.toBytes("fmd5");
    /**
     * SHA-256 reported by the adapter; in deduplicating buckets it names the shared content file
     * and its "$ddes-" row.
     */
    private final byte[] FILESHA256 = Bytes.toBytes("fsha256");
    private final byte[] GRANTEE = Bytes.toBytes("GE"); //Grantee
    private final byte[] VERSION = Bytes.toBytes("ve"); //bucket versioning
    /**
     * DDES_COL and deduplicationSetting hold the same bytes but play different roles. DDES_COL is
     * the family on "$ddes-<sha256>" rows, whose qualifiers are "<bucket><user>key" links.
     * deduplicationSetting is a qualifier in PROP_COL on bucket rows, holding ENABLE or DISABLE.
     */
    private final byte[] DDES_COL = Bytes.toBytes("ddes");
    private final byte[] deduplicationSetting = Bytes.toBytes("ddes");
    /**
     * Stored as the text "on" or "off" for the bucket deduplication flag and the website flag.
     */
    private final byte[] ENABLE = Bytes.toBytes("on");
    private final byte[] DISABLE = Bytes.toBytes("off");
    private final byte[] USERMETA = Bytes.toBytes("um");
    private final byte[] NULL = Bytes.toBytes("null"); // used for value
    private final byte[] LATESTVERSIOJN = Bytes.toBytes("lver");
    /**
     * Value granted to owners. permissionChecker accepts it for every right, which is why each ACL
     * rewrite adds the bucket owner with this value.
     */
    private final byte[] FULLPERMISSION = Bytes.toBytes("FULL_CONTROL");
    /**
     * Written only when the request parameters carry a "Content-Type" entry; readers add
     * "S3_Content_Type" to their output when it is present.
     */
    private final byte[] CONTENT_TYPE = Bytes.toBytes("con_ty"); //value
    /**
     * INDEX, ERRORPAGE and WEBSITE_CONF together form the website configuration on bucket rows,
     * written by PutBucketWebsite and DeleteBucketWebsite and read by isWebsiteEnabled.
     */
    private final byte[] INDEX = Bytes.toBytes("index");
    private final byte[] ERRORPAGE = Bytes.toBytes("errorpg");
    private final byte[] WEBSITE_CONF = Bytes.toBytes("web");
    //Global De-duplication
    private final String ddesFolderUrl = "ddes";
    /**
     * These three strings are only keys of the map returned by the three-argument
     * calculateNumberofDDES_Links: all links to a content row, links whose owner matches, and
     * links in the exact bucket and owner. The "ddes" string above serves as the directory name,
     * the location scheme and host, and the "$ddes-" row-key prefix of deduplication rows.
     */
    private final String otherGlobalObjects = "otherGO";
    private final String UserLevelObjects = "UO";
    private final String BucketLevelObjects = "BO";

    /**
     * Looks up users for the quota check in PutObject, for validating grantees in the ACL setters,
     * and for register and getUserInfo.
     */
    private UsersDAO usersDao = new UsersDAO();
    /**
     * Supplies the recorded usage totals that PutObject compares with the user's storage limit.
     */
    private S3_StatDAO s3statDao = new S3_StatDAO();

    /**
     * Creates the shared table on first use and returns the same instance afterwards, until
     * setS3CachedHashtable replaces it.
     */
    public static Hashtable<String, ObjectMetadataCache> getS3CachedHashtable() {
        if (S3CachedHash == null) {
            S3CachedHash = new Hashtable<String, ObjectMetadataCache>();
        }
        return S3CachedHash;
    }

    /**
     * Replaces the whole shared table, so entries in the previous table are no longer consulted by
     * any helper here. Passing null makes the next getS3CachedHashtable call start an empty table.
     */
    public static void setS3CachedHashtable(Hashtable<String, ObjectMetadataCache> newHashtable) {
        S3CachedHash = newHashtable;
    }

    /**
     * Only overwrites a key that is already present and ignores absent keys, so none of the
     * helpers in this class ever adds a cache entry; they only adjust existing ones.
     */
    public static void setModifiedMetadataCache(String hashKey, ObjectMetadataCache meta) {
        if (S3CachedHash.containsKey(hashKey)) {
            S3CachedHash.put(hashKey, meta);
        }
    }

    /**
     * Drops the cached HBase Result but keeps the entry itself, with its cached file location and
     * MD5, so the entry holds no metadata until updateCachedMetadataResult stores a new Result.
     * Returns false when no entry exists for the key.
     */
    public static boolean removeCachedMetadataResult(String targetKey) {
        ObjectMetadataCache cacheMeta = getS3CachedHashtable().get(targetKey);
        if (cacheMeta != null) {
            cacheMeta.setCachedMetaResult(null);
            setModifiedMetadataCache(targetKey, cacheMeta);
            return true;
        } else
            return false;
    }

    /**
     * Stores a freshly read row in an existing entry. An empty or null Result is saved as null, so
     * a deleted or missing row leaves the entry in the same state as removeCachedMetadataResult
     * does. Returns false, storing nothing, when the key has no entry. PutObject and the object
     * ACL setters call it right after their writes with a newly read row.
     */
    public static boolean updateCachedMetadataResult(String targetKey, Result result) {
        ObjectMetadataCache cacheMeta = getS3CachedHashtable().get(targetKey);
        if (cacheMeta != null) {
            if (result == null || result.isEmpty()) {
                result = null;
            }
            cacheMeta.setCachedMetaResult(result);
            setModifiedMetadataCache(targetKey, cacheMeta);
            return true;
        } else
            return false;
    }

    /**
     * Deletes the local copy of a cached object and clears its location and MD5 while keeping the
     * entry. The return value reports only whether an entry exists: it is true even when nothing
     * was cached on disk, and it does not depend on whether File.delete succeeded.
     */
    public static boolean removeCachedFile(String targetKey) {
        ObjectMetadataCache cacheMeta = getS3CachedHashtable().get(targetKey);
        if (cacheMeta != null) {
            if (cacheMeta.getLocation() != null) {
                File file = new File(cacheMeta.getLocation());
                file.delete();
                System.out.println("DEBUG-----CACHE_File_Deleted:" + targetKey);
                cacheMeta.setLocation(null);
                cacheMeta.setMd5(null);
                setModifiedMetadataCache(targetKey, cacheMeta);
            }
            return true;
        } else
            return false;
    }

    /**
     * Hadoop reducer that adds up the integer counts emitted for one key and writes the total; a
     * key arriving with the values 1, 1 and 3 is written once with 5.
     */
    public static class MyReducer extends
            Reducer<Text, IntWritable, Text, IntWritable> {
        public void reduce(Text key, Iterable<IntWritable> values,
                           Context context) throws IOException, InterruptedException {
            int i = 0;
            for (IntWritable val : values) {
                i += val.get();
            }
            context.write(key, new IntWritable(i));
        }
    }

    /**
     * Sets up a MapReduce job that scans table "s3" with MyReadWriteJob's mapper and writes
     * through MyReadWriteJob's table reducer into table "s4".
     */
    public void TestMapreduce() throws IOException, ErrorCodeException, InterruptedException, ClassNotFoundException {
        HTableInterface table = HBaseConfig.getTable("s4");
        long startTime = System.currentTimeMillis();
        Configuration conf = HBaseConfig.getConfig();
        Job job = new Job(conf, "Hbase_FreqCounter1");

        job.setJarByClass(MyReadWriteJob.class);

        Scan scan = new Scan();
        // Fetches 100 rows per scanner round trip, trading memory for fewer RPCs during the
        // full-table scan.
        scan.setCaching(100);
        scan.setCacheBlocks(false); // don't set to true for MR jobs

        TableMapReduceUtil.initTableMapperJob(
                "s3",        // input table
                scan,                    // Scan instance to control CF and attribute selection
                MyReadWriteJob.MyMapper.class,          // mapper class
                Text.class,                   // mapper output key
                IntWritable.class,             // mapper output value
                job);
        TableMapReduceUtil.initTableReducerJob(
                "s4",       // output table
                MyReadWriteJob.MyTableReducer.class,      // reducer class
                job);

        // waitForCompletion(true) blocks while printing progress, and System.exit then ends the
        // whole JVM with 0 on success or 1 on failure.
        System.exit(job.waitForCompletion(true) ? 0 : 1);

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        System.out.println("total Time:" + totalTime);
    }

    /**
     * Fetches the row keyed by the bucket name and returns it, or returns null when no such row
     * exists. Each call borrows and returns its own table, so a caller that already holds a table
     * still gets an independent instance here.
     */
    public Result ExistBucket(String bucketname) throws IOException, ErrorCodeException {
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        Get getBucket = new Get(Bytes.toBytes(bucketname));
        Result result = table.get(getBucket);
        if (result == null || result.isEmpty()) {
            HBaseConfig.putTable(table);
            return null;
        } else {
            HBaseConfig.putTable(table);
            return result;
        }


    }

    /**
     * Creates a bucket: it validates the name, refuses existing or reserved names, creates the
     * bucket's directory through FSAdapter, and then writes the bucket row with the caller as
     * owner holding FULL_CONTROL.
     */
    public void PutBucket(String username, String bucketName, String Region, boolean deduplication) throws ErrorCodeException, IOException {
        System.out.println("ready starting...." + bucketName);
        if (username == null) {
            throw new ErrorCodeException(40000400);
        }
        // Names are lowercased before validation, so "MyBucket" is stored and later looked up as
        // "mybucket"; most other methods lowercase their bucket argument the same way.
        bucketName = bucketName.toLowerCase();
        // The regex requires a digit or lowercase letter at both ends and only digits, lowercase
        // letters and hyphens between them, with at least one middle character. "my-bucket"
        // passes, while "-abc", "ab" and "a_b" fail. Because '|' can never appear, a bucket key
        // cannot collide with an object key "bucket|key", and the regex row filters built from the
        // name contain no metacharacters.
        if (!bucketName.matches("^[0-9a-z][0-9a-z-]+[0-9a-z]$")) {
            throw new ErrorCodeException(40000411);
        }
        bucketName = bucketName.trim();
        // Upper bound on length; the regex already demands at least three characters, so the lower
        // bound repeats that rule.
        if (bucketName.length() > 255 || bucketName.length() < 3) {
            throw new ErrorCodeException(40000410);
        }
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        try {
            Result bucketRes = ExistBucket(bucketName);
            if (bucketRes != null) {
                throw new ErrorCodeException(6000200);
            } else if (bucketName.equalsIgnoreCase(ddesFolderUrl)) {
                throw new ErrorCodeException(6000200);
            }
            try {
                // The directory is created before any row is written. If creating it fails, the
                // error is reported as 5000100 and no bucket row is left behind.
                FSAdapter adapter = allocate(bucketName, username);
                adapter.createDir(bucketName);
            } catch (ErrorCodeException ex) {
                ex.printStackTrace();
                throw new ErrorCodeException(5000100);
            }

            Date date = new Date();
            Put put = new Put(Bytes.toBytes(bucketName));
            put.add(PROP_COL, PATH, Bytes.toBytes(""));
            put.add(PROP_COL, CREATE_TIME, Bytes.toBytes(Long.toString(date.getTime())));
            put.add(PROP_COL, LASTMODTIME, Bytes.toBytes(Long.toString(date.getTime())));
            put.add(PROP_COL, OWNER, Bytes.toBytes(username));
            // The owner's grant goes into the permission family under the user's own name, so the
            // ACL checks elsewhere find FULL_CONTROL for the owner without a special case.
            put.add(PERMISSION_COL, Bytes.toBytes(username), FULLPERMISSION);
            put.add(PROP_COL, TYPE, BUCKET);
            put.add(PROP_COL, BUCKET_NAME, Bytes.toBytes(bucketName));
            // The flag is the text "on" or "off". PutObject and DeleteObject treat the bucket as
            // deduplicating only when it reads "on", ignoring case, and that decides where content
            // is stored and how it is removed.
            if (deduplication)
                put.add(PROP_COL, deduplicationSetting, ENABLE);
            else
                put.add(PROP_COL, deduplicationSetting, DISABLE);
            // A null region is stored as "default", the same value GetBucketLocation reports for a
            // bucket row without a location.
            if (Region == null)
                put.add(PROP_COL, LOCATION, Bytes.toBytes("default"));
            else
                put.add(PROP_COL, LOCATION, Bytes.toBytes(Region));
            System.out.println("ready to put bucket into hbase:" + bucketName);
            table.put(put);

            HBaseConfig.putTable(table);
        } catch (IOException ex) {
            HBaseConfig.putTable(table);
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }

    }

    /**
     * Removes the row of an empty bucket. Only the user recorded as owner may do this, regardless
     * of any ACL grants, and the bucket must contain no object rows.
     */
    public void DeleteBucket(String username, String bucketName) throws ErrorCodeException, IOException {
        if (username == null) {
            throw new ErrorCodeException(40000400);
        }
        bucketName = bucketName.toLowerCase();
        // Screens out quote, percent, slash, colon, wildcard, angle-bracket and pipe characters
        // before any table access.
        if (bucketName.contains("'") || bucketName.contains("\"") || bucketName.contains("%")
                || bucketName.contains("/") || bucketName.contains(":") || bucketName.contains("*")
                || bucketName.contains("?") || bucketName.contains("<") || bucketName.contains(">")
                || bucketName.contains("|")) {
            throw new ErrorCodeException(40000411);
        }
        bucketName = bucketName.trim();
        if (bucketName.length() > 255 || bucketName.length() < 3) {
            throw new ErrorCodeException(40000410);
        }

        // ExistBucket borrows a separate table, so the one taken here is used only for the scan
        // and the delete below.
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        Result bucketRes = ExistBucket(bucketName);
        try {
            if (bucketRes == null) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(6000100);
            } else if (Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)) == null
                    || !Bytes.toString(bucketRes.getValue(PROP_COL, OWNER))
                    .equals(username)) {
                // Ownership comes from the owner property, not from the permission family, so even
                // a user granted FULL_CONTROL cannot delete another user's bucket.
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(40000400);
            } else {
                Scan scan = new Scan();
                // Matches any object row of this bucket: for bucket "photos" the pattern
                // ^photos\|.+$ accepts "photos|a.jpg" but not "photos2|a.jpg" or the bucket row
                // "photos" itself.
                RowFilter rf = new RowFilter(CompareFilter.CompareOp.EQUAL,
                        new RegexStringComparator("^" + bucketName + "\\|.+$"));
                FilterList filterList = new FilterList();
                filterList.addFilter(rf);
                scan.setFilter(filterList);
                ResultScanner scanner = table.getScanner(scan);
                Iterator<Result> itr = scanner.iterator();
                // One matching row is enough to refuse the deletion, so the scan is closed after
                // at most one result.
                if (itr.hasNext()) {
                    scanner.close();
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(6000300);
                }
                scanner.close();
                // A row Delete without columns removes every family, so the bucket's properties
                // and grants go together.
                table.delete(new Delete(bucketRes.getRow()));
            }
            HBaseConfig.putTable(table);
        } catch (IOException ex) {
            HBaseConfig.putTable(table);
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }

    }

    /**
     * This is a ACL related implementation, only when the accesstor has "WriteACL" or account is "Owner"
     * able to perform this change.
     */
    public Map PutBucketAcl(String bucketName, String username,
                            Hashtable<String, ArrayList<String>> grantList)
            throws ErrorCodeException {
        // Authorization checks the bucket's "AllUsers" grant first and falls back to the caller's
        // own grant, each of which needs WRITE_ACP or FULL_CONTROL. A null caller is rejected only
        // when the public grant does not suffice. Every named grantee other than "AllUsers" must
        // be a known user before anything is written.
        try {
            String publicPermissions, permissions;
            bucketName = bucketName.toLowerCase();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE_ACP")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE_ACP")) {
                    throw new ErrorCodeException(40000400);
                }
            }

            Set<String> usersSet = grantList.keySet();
            Iterator<String> userItr = usersSet.iterator();
            Hashtable<String, String> sortedPutBucketAcl = new Hashtable<String, String>();
            while (userItr.hasNext()) {
                String userID = userItr.next();
                if (!userID.equals("AllUsers")) {
                    // The lookup is by user name. An unknown grantee aborts the whole call before
                    // the table is touched, so a bad grant never leaves the stored ACL
                    // half-updated.
                    if (usersDao.findUserByUsername(userID) == null)
                        throw new ErrorCodeException(40000402);
                }
                ArrayList<String> permissionList = grantList.get(userID);
                String preparedAcl = "";
                // Turns each grantee's requested rights into one stored string: ["read",
                // "WRITE_ACP", "other"] becomes "READ;WRITE_ACP;", with names upper-cased and
                // unknown ones dropped. A FULL_CONTROL replaces whatever was gathered before it,
                // so ["READ", "FULL_CONTROL"] becomes "FULL_CONTROL".
                for (String acl : permissionList) {
                    if (!preparedAcl.equalsIgnoreCase("FULL_CONTROL") && acl.equalsIgnoreCase("FULL_CONTROL")) {
                        preparedAcl = "FULL_CONTROL";
                    } else if (acl.equalsIgnoreCase("READ")) {
                        preparedAcl += "READ" + ";";
                    } else if (acl.equalsIgnoreCase("WRITE")) {
                        preparedAcl += "WRITE" + ";";
                    } else if (acl.equalsIgnoreCase("READ_ACP")) {
                        preparedAcl += "READ_ACP" + ";";
                    } else if (acl.equalsIgnoreCase("WRITE_ACP")) {
                        preparedAcl += "WRITE_ACP" + ";";
                    }
                }
                sortedPutBucketAcl.put(userID, preparedAcl);
            }
            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            // The permission family is deleted and rewritten rather than merged, so grantees
            // absent from grantList lose their access.
            Delete delete = new Delete(getBucketRes.getRow());
            delete = delete.deleteFamily(PERMISSION_COL);
            table.delete(delete);

            Put put = new Put(getBucketRes.getRow());
            Set<String> sortedAclSet = sortedPutBucketAcl.keySet();
            Iterator<String> sortedItr = sortedAclSet.iterator();

            while (sortedItr.hasNext()) {
                String userID = sortedItr.next();
                String permission = sortedPutBucketAcl.get(userID);
                put.add(PERMISSION_COL, Bytes.toBytes(userID), Bytes.toBytes(permission));
            }
            // The bucket owner is written back with FULL_CONTROL in the same Put, so an ACL that
            // omits the owner cannot lock the owner out.
            put.add(PERMISSION_COL, getBucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
            table.put(put);
            HBaseConfig.putTable(table);

            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * This is a ACL related implementation, only when the accesstor has "WriteACL" or account is "Owner"
     * able to perform this change.
     */
    public Map PutObjectAcl(String bucketName, String username, String objectName,
                            Hashtable<String, ArrayList<String>> grantList)
            throws ErrorCodeException {
        // Performs the same rewrite as PutBucketAcl, but access is judged on the object row's own
        // grants (WRITE_ACP), and the bucket only has to exist. The owner re-added with
        // FULL_CONTROL is the bucket owner taken from the bucket row.
        try {
            String publicPermissions, permissions;
            bucketName = bucketName.toLowerCase();
            System.out.println(bucketName + " " + username + " " + objectName);
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);

            /* Get Object */
            String getStringKey = bucketName + "|" + objectName;
            // Object rows are keyed "bucket|key", so bucket "b" and key "dir/x.txt" give the row
            // "b|dir/x.txt".
            Result result = table.get(new Get(Bytes.toBytes(getStringKey)));
            if (result == null || result.isEmpty()) {
                HBaseConfig.putTable(table);
                System.out.println("Put Object Acl didnt found Key " + objectName);
                throw new ErrorCodeException(4000043);
            }

            publicPermissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE_ACP")) {
                if (username == null) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE_ACP")) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
            }


            Set<String> usersSet = grantList.keySet();
            Iterator<String> userItr = usersSet.iterator();
            Hashtable<String, String> sortedPutBucketAcl = new Hashtable<String, String>();
            while (userItr.hasNext()) {
                String userID = userItr.next();
                if (!userID.equals("AllUsers")) {
                    if (usersDao.findUserByUsername(userID) == null) {
                        HBaseConfig.putTable(table);
                        throw new ErrorCodeException(40000402);
                    }
                }
                ArrayList<String> permissionList = grantList.get(userID);
                String preparedAcl = "";

                for (String acl : permissionList) {
                    if (!preparedAcl.equalsIgnoreCase("FULL_CONTROL") && acl.equalsIgnoreCase("FULL_CONTROL")) {
                        preparedAcl = "FULL_CONTROL";
                    } else if (acl.equalsIgnoreCase("READ")) {
                        preparedAcl += "READ" + ";";
                    } else if (acl.equalsIgnoreCase("WRITE")) {
                        preparedAcl += "WRITE" + ";";
                    } else if (acl.equalsIgnoreCase("READ_ACP")) {
                        preparedAcl += "READ_ACP" + ";";
                    } else if (acl.equalsIgnoreCase("WRITE_ACP")) {
                        preparedAcl += "WRITE_ACP" + ";";
                    }
                }
                sortedPutBucketAcl.put(userID, preparedAcl);
            }
            HBaseConfig.putTable(table);
            table = HBaseConfig.getTable(S3_TABLE);

            // As for buckets, the object's whole permission family is cleared and then replaced by
            // the new grants.
            Delete delete = new Delete(result.getRow());
            delete = delete.deleteFamily(PERMISSION_COL);
            table.delete(delete);

            Put put = new Put(result.getRow());
            Set<String> sortedAclSet = sortedPutBucketAcl.keySet();
            Iterator<String> sortedItr = sortedAclSet.iterator();

            while (sortedItr.hasNext()) {
                String userID = sortedItr.next();
                String permission = sortedPutBucketAcl.get(userID);
                System.out.println("Sorted:" + userID + " " + permission);
                put.add(PERMISSION_COL, Bytes.toBytes(userID), Bytes.toBytes(permission));
            }

            put.add(PERMISSION_COL, getBucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
            table.put(put);
            // Reads the row back after the write and stores it in the metadata cache entry for
            // "bucket|key", if one exists, so cached reads see the new ACL.
            updateCachedMetadataResult(getStringKey, table.get(new Get(Bytes.toBytes(getStringKey))));
            HBaseConfig.putTable(table);
            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * This is a ACL related implementation, only when the accesstor has "WriteACL" or account is "Owner"
     * able to perform this change.
     */
    public Map PutObjectAclAddPublic(String bucketName, String username, String objectName)
            throws ErrorCodeException {
        // Makes one object world-readable. After the same WRITE_ACP check as PutObjectAcl, it
        // writes "AllUsers" = "READ" and re-adds the bucket owner without deleting the permission
        // family, so existing grants are kept. For example, an object granted to u1 as
        // "READ;WRITE;" keeps that grant and gains public READ, replacing any earlier AllUsers
        // value.
        try {
            String publicPermissions, permissions;
            bucketName = bucketName.toLowerCase();
            System.out.println(bucketName + " " + username + " " + objectName);
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);

            /* Get Object */
            String getStringKey = bucketName + "|" + objectName;
            Result result = table.get(new Get(Bytes.toBytes(getStringKey)));
            if (result == null || result.isEmpty()) {
                HBaseConfig.putTable(table);
                System.out.println("Put Object Acl didnt found Key " + objectName);
                throw new ErrorCodeException(4000043);
            }

            publicPermissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE_ACP")) {
                if (username == null) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE_ACP")) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
            }


            // Built as a one-entry table so the write loop mirrors PutObjectAcl's; the loop
            // therefore writes exactly one grant.
            Hashtable<String, String> sortedPutBucketAcl = new Hashtable<String, String>();
            sortedPutBucketAcl.put("AllUsers", "READ");

            HBaseConfig.putTable(table);
            table = HBaseConfig.getTable(S3_TABLE);

            Put put = new Put(result.getRow());
            Set<String> sortedAclSet = sortedPutBucketAcl.keySet();
            Iterator<String> sortedItr = sortedAclSet.iterator();

            while (sortedItr.hasNext()) {
                String userID = sortedItr.next();
                String permission = sortedPutBucketAcl.get(userID);
                System.out.println("Sorted:" + userID + " " + permission);
                put.add(PERMISSION_COL, Bytes.toBytes(userID), Bytes.toBytes(permission));
            }

            put.add(PERMISSION_COL, getBucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
            table.put(put);
            updateCachedMetadataResult(getStringKey, table.get(new Get(Bytes.toBytes(getStringKey))));
            HBaseConfig.putTable(table);
            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Returns the bucket's grants as a map of user to list of rights under "data", plus the owner
     * name. Reading the ACL needs READ_ACP or FULL_CONTROL from the public grant or from the
     * caller's grant.
     */
    public Map GetBucketAcl(String bucketName, String username) throws ErrorCodeException {
        try {
            String publicPermissions, permissions;
            bucketName = bucketName.toLowerCase();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ_ACP")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ_ACP")) {
                    throw new ErrorCodeException(40000400);
                }

            }

            // Each stored string is split on ';'. "READ;WRITE;" yields [READ, WRITE] because
            // String.split drops the trailing empty piece, and "FULL_CONTROL" yields a one-element
            // list. An empty stored value makes the whole call fail with 5000200.
            Hashtable<String, ArrayList<String>> grantList = new Hashtable<String, ArrayList<String>>();
            NavigableMap<byte[], byte[]> familyMap = getBucketRes.getFamilyMap(PERMISSION_COL);
            Set<Map.Entry<byte[], byte[]>> entries = familyMap.entrySet();
            Iterator<Map.Entry<byte[], byte[]>> itrFamily = entries.iterator();
            while (itrFamily.hasNext()) {
                Map.Entry<byte[], byte[]> nextV = itrFamily.next();
                String aclRaw = Bytes.toString(nextV.getValue());
                if (aclRaw == null || aclRaw.length() < 1)
                    throw new ErrorCodeException(5000200);
                String[] aclList = aclRaw.split(";");
                ArrayList<String> userAcl = new ArrayList<String>();
                for (String acl : aclList) {
                    userAcl.add(acl);
                }
                grantList.put(Bytes.toString(nextV.getKey()), userAcl);
            }

            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            returnValues.put("data", grantList);
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Works like GetBucketAcl but on an object row, which the caller may supply from the metadata
     * cache to skip the table read. The right checked here is READ on the object rather than
     * READ_ACP.
     */
    public Map GetObjectAcl(String bucketName, String username, String objectName, Result cachedResult) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        try {
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null) {
                throw new ErrorCodeException(6000100);
            }

            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            String getStringKey = bucketName + "|" + objectName;
            Result result = null;
            /* Get Object */
            if (cachedResult != null) {
                // A supplied cached Result replaces the table read entirely, so it reflects
                // whatever the cache last stored; PutObject and the ACL setters refresh that after
                // their writes.
                result = cachedResult;
            } else {
                result = table.get(new Get(Bytes.toBytes(getStringKey)));
            }
            if (result == null || result.isEmpty()) {
                HBaseConfig.putTable(table);
                System.out.println("Not Found Key: " + objectName);
                throw new ErrorCodeException(4000043);
            }

            String permissions, publicPermissions;
            publicPermissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                if (username == null) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            Hashtable<String, ArrayList<String>> grantList = new Hashtable<String, ArrayList<String>>();
            NavigableMap<byte[], byte[]> familyMap = result.getFamilyMap(PERMISSION_COL);
            Set<Map.Entry<byte[], byte[]>> entries = familyMap.entrySet();
            Iterator<Map.Entry<byte[], byte[]>> itrFamily = entries.iterator();
            while (itrFamily.hasNext()) {
                Map.Entry<byte[], byte[]> nextV = itrFamily.next();
                String aclRaw = Bytes.toString(nextV.getValue());
                if (aclRaw == null || aclRaw.length() < 1)
                    throw new ErrorCodeException(5000200);
                String[] aclList = aclRaw.split(";");
                ArrayList<String> userAcl = new ArrayList<String>();
                for (String acl : aclList) {
                    userAcl.add(acl);
                }
                grantList.put(Bytes.toString(nextV.getKey()), userAcl);
            }

            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            returnValues.put("data", grantList);
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Returns the location that PutBucket recorded, under "data", or "default" when the column is
     * absent. Access requires READ_ACP on the bucket.
     */
    public Map GetBucketLocation(String bucketName, String username) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        try {
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null) {
                throw new ErrorCodeException(6000100);
            }

            String permissions, publicPermissions;
            publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ_ACP")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ_ACP")) {
                    throw new ErrorCodeException(40000400);
                }

            }

            Map<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(
                    PROP_COL, OWNER)));
            System.out.println("Bucket: " + bucketName + ",Zone:" + Bytes.toString(getBucketRes.getValue(
                    PROP_COL, LOCATION)));
            if (Bytes.toString(getBucketRes.getValue(
                    PROP_COL, LOCATION)) == null) {

                returnValues.put("data", "default");
            } else
                returnValues.put("data", Bytes.toString(getBucketRes.getValue(
                        PROP_COL, LOCATION)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Lists the buckets owned by a user by scanning the whole table with two column-value filters,
     * combined by FilterList's default MUST_PASS_ALL. Only the type filter drops rows that lack
     * its column; a row without an owner column would pass the owner filter, but PutBucket always
     * writes one.
     */
    public List<CloudFile> GetService(String username) throws ErrorCodeException, IOException {
        if (username == null) {
            throw new ErrorCodeException(40000400);
        }
        List<CloudFile> list = new ArrayList<CloudFile>();
        HTableInterface table = null;
        try {
            table = HBaseConfig.getTable(S3_TABLE);
            Scan scan = new Scan();

            SingleColumnValueFilter bucketfilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE, CompareOp.EQUAL, BUCKET);
            bucketfilter.setFilterIfMissing(true);

            SingleColumnValueFilter ownerfilter = new SingleColumnValueFilter(
                    PROP_COL, OWNER, CompareOp.EQUAL, Bytes.toBytes(username));

            FilterList flist = new FilterList();
            flist.addFilter(bucketfilter);
            flist.addFilter(ownerfilter);
            scan.setFilter(flist);
            ResultScanner scanner = table.getScanner(scan);
            Iterator<Result> itr = scanner.iterator();
            List<Result> rslist = new ArrayList<Result>();
            while (itr.hasNext()) {
                Result res = itr.next();
                CloudFile file = new CloudFile();
                // A bucket row without a name is logged and still returned, carrying only its
                // modification time.
                if (res.getValue(PROP_COL, BUCKET_NAME) == null) {
                    System.out.println("BucketName Null"
                            + Bytes.toString(res.getRow()));
                } else
                    file.put("name", Bytes.toString(res.getValue(PROP_COL, BUCKET_NAME)));
                file.put("modified", Bytes.toString(res.getValue(PROP_COL, LASTMODTIME)));
                list.add(file);

            }
            HBaseConfig.putTable(table);
            return list;
        } catch (IOException ex) {
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000200);
        }

    }

    /**
     * Turns website hosting off, after a WRITE_ACP check, by setting the flag to "off" and
     * blanking the error page; isWebsiteEnabled then returns null because the flag no longer reads
     * "on".
     */
    public void DeleteBucketWebsite(String username, String bucketName) throws ErrorCodeException {
        HTableInterface table = null;
        bucketName = bucketName.toLowerCase();
        try {
            table = HBaseConfig.getTable(S3_TABLE);
            List<Get> list = new ArrayList<Get>();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            String publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE_ACP")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE_ACP")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            Put putBucket = new Put(getBucketRes.getRow());
            putBucket.add(PROP_COL, WEBSITE_CONF, DISABLE);
            putBucket.add(PROP_COL, ERRORPAGE, Bytes.toBytes(""));
            putBucket.add(PROP_COL, ERRORPAGE, Bytes.toBytes(""));
            table.put(putBucket);
            HBaseConfig.putTable(table);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);

        }


    }

    /**
     * Enables website hosting after the same WRITE_ACP check, storing the index document, the
     * error document (null is stored as an empty string) and the flag "on" in one Put.
     */
    public void PutBucketWebsite(String username, String bucketName, String index,
                                 String errorDoc) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        try {
            table = HBaseConfig.getTable(S3_TABLE);
            List<Get> list = new ArrayList<Get>();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);

            String publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE_ACP")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE_ACP")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            Put putBucket = new Put(getBucketRes.getRow());
            putBucket.add(PROP_COL, INDEX, Bytes.toBytes(index));
            if (errorDoc == null)
                errorDoc = "";
            putBucket.add(PROP_COL, ERRORPAGE, Bytes.toBytes(errorDoc));
            putBucket.add(PROP_COL, WEBSITE_CONF, ENABLE);
            table.put(putBucket);
            HBaseConfig.putTable(table);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);

        }


    }

    /**
     * Returns the object row for "bucket|key", or null. It neither lowercases the bucket name nor
     * checks the bucket or any permission.
     */
    public Result existObject(String bucketName, String key) throws ErrorCodeException {
        try {
            HTableInterface table = HBaseConfig.getTable(S3_TABLE);
            String checkKey = bucketName + "|" + key;
            Result result = table.get(new Get(Bytes.toBytes(checkKey)));
            HBaseConfig.putTable(table);
            if (result == null || result.isEmpty()) {
                return null;
            } else {
                return result;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Stores an object's content and metadata. After the quota and key checks it branches on
     * whether the row already exists: an overwrite keeps the row key and replaces the content,
     * while a new object gets a full row with owner and grants. In deduplicating buckets, content
     * is addressed by its SHA-256 and registered in a "$ddes-<sha256>" row. Returns the map
     * produced by the adapter's storeFileReturnMap, extended with "version" or "owner".
     */
    public Map PutObject(String username, String bucketName, String key,
                         Long fileSize, InputStream in, int replicas, Map<String, Object> parameters, Handler handler) throws ErrorCodeException, IOException {
        //check user storage quota
        Users user = usersDao.findUserByUsername(username);
        // The quota compares the space already recorded as used with the user's limit, without
        // adding this upload's size. With a limit of 1000 bytes, recorded use of 1000 rejects the
        // upload and 999 accepts it. Unknown users and users without a limit skip the check.
        if (user != null && user.getMaxStorage() != null) {
            List<Storagestatistics> tempList = s3statDao.getTotalStats(user.getUserName(), 1);
            if (tempList.size() > 0) {
                Storagestatistics totalStat = s3statDao.getTotalStats(user.getUserName(), 1).get(0);
                if (totalStat.getUsedspace() >= user.getMaxStorage())
                    throw new ErrorCodeException(40000414);
            }

        }
        //validate key
        bucketName = bucketName.toLowerCase();
        // Rejects keys containing these characters. '|' would break the "bucket|key" row format,
        // and '<' and '>' would blur the "<bucket><user>key" links that retrieveOwnerFromDDESLink
        // parses.
        if (key.contains("'") || key.contains("\"") || key.contains("\\")
                || key.contains("%") || key.contains(":") || key.contains("*")
                || key.contains("?") || key.contains("<") || key.contains(">")
                || key.contains("|")) {
            throw new ErrorCodeException(40000413); //if the key contains special letter

        }

        System.out.println("profiling.......1");
        Result bucketRes = ExistBucket(bucketName); // check bucket exist?
        System.out.println("profiling.......2");
        if (bucketRes == null) {
            throw new ErrorCodeException(6000100);
        }
        boolean versioning = false;
        if (Bytes.toString(bucketRes.getValue(PROP_COL, VERSION)) == null
                || bucketRes.getValue(PROP_COL, VERSION) == DISABLE) {
            versioning = false;
        } else {
            versioning = true;
        }
        boolean deduplication = false;
        // Deduplication applies only when the bucket's flag reads "on", ignoring case; a missing
        // flag means plain storage.
        if (bucketRes.getValue(PROP_COL, deduplicationSetting) == null
                || !Bytes.toString(bucketRes.getValue(PROP_COL, deduplicationSetting)).equalsIgnoreCase(Bytes.toString(ENABLE))) {
            deduplication = false;
        } else {
            deduplication = true;
        }
        Map<String, Object> returnValues = new Hashtable<String, Object>();
        long bytesWritten = 0;
        String uri = key;
        String fileMD5 = "";

        System.out.println("profiling.......3");
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        System.out.println("profiling.......4");
        // Put object
        String putStringKey = bucketName + "|" + key;
        long time1 = System.currentTimeMillis();
        System.out.println("profiling.......6");
        Result result = table.get(new Get(Bytes.toBytes(putStringKey)));// check object exist or not
        long time2 = System.currentTimeMillis();
        System.out.println("Read:" + (time2 - time1));
        System.out.println("profiling.......7");
        // Overwrite case
        String publicPermissions;
        // On an overwrite, WRITE may come from the bucket's public grant, then from the object's
        // public grant, then from the caller's grant on the object.
        if (result != null && !result.isEmpty()) {
            publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                publicPermissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
                if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                    if (username == null) {
                        throw new ErrorCodeException(40000400);
                    }
                    String permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                    if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                        throw new ErrorCodeException(40000400);
                    }

                }
            }
            Date date = new Date();
            List<Put> putList = new ArrayList<Put>();
            Put put;

            /* Reuse original row key */
            put = new Put(result.getRow());
            // Creation time, path, owner and grants stay as they are; only the columns added to
            // this Put change.
            put.add(PROP_COL, LASTMODTIME, Bytes.toBytes(Long.toString(date
                    .getTime())));
            String newLocation = "";
            if (!deduplication) {
                UUID newLocationUUID = UUID.randomUUID();
                newLocation = "hadoop://" + bucketName + "/" + newLocationUUID.toString();
            } else { //DDES
                // The shared "ddes" directory is created on demand. The content is written under a
                // random name first, and the recorded location is replaced by the SHA-256 form
                // once the hash is known.
                try {
                    FSAdapter adapter = allocate(bucketName, username);
                    adapter.createDir(ddesFolderUrl);
                } catch (ErrorCodeException ex) {
                    ex.printStackTrace();
                    throw new ErrorCodeException(5000100);
                }
                UUID newLocationUUID = UUID.randomUUID();
                newLocation = ddesFolderUrl + "://" + ddesFolderUrl + "/" + newLocationUUID.toString();

            }
            //file size
            put.add(PROP_COL, FILESIZE, Bytes.toBytes(fileSize.toString()));
            //S3 API Property
            put.add(PROP_COL, BUCKET_NAME, Bytes.toBytes(bucketName));
            put.add(PROP_COL, TYPE, OBJECT);
            put.add(PROP_COL, TOTAL_REPLICA, Bytes.toBytes(Integer.toString(replicas)));
            if (parameters.get("Content-Type") != null) {
                put.add(PROP_COL, CONTENT_TYPE, Bytes.toBytes((String) parameters.get("Content-Type")));
            }
            /* Save the file in the new location */
            String newFileSHA256 = "";
            try {
                FSAdapter adapter = allocate(uri, username);
                // The adapter streams the input and returns bytesWritten, fileMD5 and fileSHA256.
                // A missing SHA-256 aborts before any row is written, because deduplication and
                // later overwrites rely on it.
                returnValues = adapter.storeFileReturnMap(newLocation, in, fileSize, replicas, handler);
                bytesWritten = (Long) returnValues.get("bytesWritten");
                fileMD5 = (String) returnValues.get("fileMD5");
                newFileSHA256 = (String) returnValues.get("fileSHA256");
                if (newFileSHA256 == null || newFileSHA256.length() < 1) {
                    throw new ErrorCodeException(5000200);
                }
                if (deduplication) {
                    // A deduplicated object must have exactly the declared size: 4096 bytes
                    // declared and 4095 written ends, through the catch below, in 5000100.
                    if (bytesWritten != fileSize) {
                        throw new ErrorCodeException(5000100);
                    }

                    newLocation = ddesFolderUrl + "://" + ddesFolderUrl + "/" + newFileSHA256;
                    // Registers this key on the content row. For bucket "b1", user "u1", key "k"
                    // and hash H, the row "$ddes-H" gets the column "<b1><u1>k" holding the size,
                    // and the row's own FILESIZE is written as well. An identical upload elsewhere
                    // only adds another column to the same row.
                    Put ddesput = new Put(Bytes.toBytes("$" + ddesFolderUrl + "-" + newFileSHA256));
                    ddesput.add(DDES_COL, Bytes.toBytes("<" + bucketName + "><" + username + ">" + key), Bytes.toBytes(fileSize.toString()));
                    ddesput.add(PROP_COL, FILESIZE, Bytes.toBytes(fileSize.toString()));
                    putList.add(ddesput);
                }
                put.add(PROP_COL, LOCATION, Bytes.toBytes(newLocation));
                put.add(PROP_COL, FILEMD5, Bytes.toBytes(fileMD5));
                put.add(PROP_COL, FILESHA256, Bytes.toBytes(newFileSHA256));
                returnValues.put("version", "null");
                putList.add(put);
            } catch (Exception ex) {
                ex.printStackTrace();
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000100);
            }

            /* Remember the original file location */
            String previousFileLocation = null;
            // A location of 0 or 1 characters is treated as no previous file, so such a value is
            // never passed to deleteFile.
            if (result.getValue(PROP_COL, LOCATION) != null) {
                previousFileLocation = Bytes
                        .toString(result.getValue(PROP_COL, LOCATION));
                if (previousFileLocation.length() <= 1) {
                    previousFileLocation = null;
                }
            }

            /* Update/Insert hbase */
            try {
                // The cached local copy is dropped before the new row is written, so the cache no
                // longer holds the old bytes once the row points at the new content. The cached
                // metadata is then replaced with the row just read back.
                removeCachedFile(putStringKey); // try to remove cached file if it has been cached, and Meta cached cache.
                // The content-row Put and the object-row Put go out in one batch call.
                table.put(putList);
                updateCachedMetadataResult(putStringKey, table.get(new Get(Bytes.toBytes(putStringKey))));
            } catch (IOException ex) {
                ex.printStackTrace();
                HBaseConfig.putTable(table);
                if (!deduplication) // ddes content may be shared by other objects
                    allocate(uri, username).deleteFile(newLocation); //remove file
                throw new ErrorCodeException(5000200);
            }


            /* Remove the previous file, or its dedup link */
            FSAdapter adapter = allocate(uri, username);
            // For plain buckets the old file is deleted only after the new row is stored, so a
            // failed write above keeps the previous content.
            if (!deduplication && (previousFileLocation != null)) {// overwrite case
                adapter.deleteFile(Bytes
                        .toString(result.getValue(PROP_COL, LOCATION)));
            } else if (deduplication && (result.getValue(PROP_COL, FILESHA256) != null) && Bytes.toString(result.getValue(PROP_COL, FILESHA256)).length() > 1) {
                // When the hash is unchanged, the content row already lists this key, because the
                // batch above rewrote its column, so nothing is removed.
                if (newFileSHA256.equalsIgnoreCase(Bytes.toString(result.getValue(PROP_COL, FILESHA256)))) {
                    System.out.println("sam__DEBUG__:SAME FILE SHA 256 \n\n");

                } else {
                    Get getExistDDES = new Get(Bytes.toBytes("$" + ddesFolderUrl + "-" + Bytes.toString(result.getValue(PROP_COL, FILESHA256))));
                    Result res_existDDES = table.get(getExistDDES);//get exist ddes url
                    // Counts the links on the old content row other than this key. With columns
                    // "<b1><u1>k" and "<b2><u2>j" and this key "<b1><u1>k", the count is 1, so
                    // only this key's column is removed. With "<b1><u1>k" alone the count is 0,
                    // and both the row and the shared file are deleted.
                    int TotalExistRecord = calculateNumberofDDES_Links(res_existDDES, "<" + bucketName + "><" + username + ">" + key);
                    if (TotalExistRecord == 0)//no other link to the previous content
                    {
                        Delete deleteExistDDES = new Delete(Bytes.toBytes("$" + ddesFolderUrl + "-" + Bytes.toString(result.getValue(PROP_COL, FILESHA256))));
                        table.delete(deleteExistDDES);//remove total one row (one delete, multiple columns)
                        allocate(uri, username).deleteFile(ddesFolderUrl + "://" + ddesFolderUrl + "/" + Bytes.toString(result.getValue(PROP_COL, FILESHA256)));//remove Orignal ddes pointed file
                    } else {
                        Delete deleteOnlyKeyInDDES = new Delete(Bytes.toBytes("$" + ddesFolderUrl + "-" + Bytes.toString(result.getValue(PROP_COL, FILESHA256))));
                        deleteOnlyKeyInDDES.deleteColumn(DDES_COL, Bytes.toBytes("<" + bucketName + "><" + username + ">" + key));
                        table.delete(deleteOnlyKeyInDDES);
                    }
                }
            }
            HBaseConfig.putTable(table);
            return returnValues;
        } else {
            // For a new object, WRITE must come from the bucket's public grant or from the
            // caller's grant on the bucket.
            System.out.println("profiling.......8");
            //WRITE
            publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            Date date = new Date();
            List<Put> putList = new ArrayList<Put>();
            Put put;
            // Plain buckets name the file with this UUID; deduplicating ones use a separate UUID
            // and later switch to the SHA-256 location.
            UUID newVersionUUID = UUID.randomUUID();
            String newVersionLink = "";
            if (deduplication) //DDES
            {
                try {
                    FSAdapter adapter = allocate(bucketName, username);
                    adapter.createDir(ddesFolderUrl);
                } catch (ErrorCodeException ex) {
                    ex.printStackTrace();
                    throw new ErrorCodeException(5000100);
                }
                UUID newLocationUUID = UUID.randomUUID();
                newVersionLink = ddesFolderUrl + "://" + ddesFolderUrl + "/" + newLocationUUID.toString();
            } else
                newVersionLink = "hadoop://" + bucketName + "/" + newVersionUUID.toString();

            // Put new object
            put = new Put(Bytes.toBytes(putStringKey));
            put.add(PROP_COL, PATH, Bytes.toBytes(uri));
            // An anonymous upload gets no grant of its own. The bucket owner always gets
            // FULL_CONTROL, and the object's owner property is set to the bucket owner, not to the
            // uploader.
            if (username != null)
                put.add(PERMISSION_COL, Bytes.toBytes(username), FULLPERMISSION);
            put.add(PERMISSION_COL, bucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
            put.add(PROP_COL, BUCKET_NAME, Bytes.toBytes(bucketName));

            put.add(PROP_COL, TYPE, OBJECT);
            put.add(PROP_COL, CREATE_TIME, Bytes.toBytes(Long.toString(date
                    .getTime())));
            put.add(PROP_COL, LASTMODTIME, Bytes.toBytes(Long.toString(date
                    .getTime())));
            put.add(PROP_COL, FILESIZE, Bytes.toBytes(fileSize.toString()));
            put.add(PROP_COL, OWNER, bucketRes.getValue(PROP_COL, OWNER));
            put.add(PROP_COL, TOTAL_REPLICA, Bytes.toBytes(Integer.toString(replicas)));

            if (parameters.get("Content-Type") != null) {
                put.add(PROP_COL, CONTENT_TYPE, Bytes.toBytes((String) parameters.get("Content-Type")));
            }
            /* Save the file in the new location */
            try {
                FSAdapter adapter = allocate(uri, username);
                returnValues = adapter.storeFileReturnMap(newVersionLink, in, fileSize, replicas, handler);
                bytesWritten = (Long) returnValues.get("bytesWritten");
                fileMD5 = (String) returnValues.get("fileMD5");
                String newFileSHA256 = (String) returnValues.get("fileSHA256");
                if (newFileSHA256 == null || newFileSHA256.length() < 1) {
                    throw new ErrorCodeException(5000200);
                }
                put.add(PROP_COL, FILESHA256, Bytes.toBytes(newFileSHA256));
                put.add(PROP_COL, FILEMD5, Bytes.toBytes(fileMD5));
                if (deduplication) {
                    if (bytesWritten != fileSize) {
                        throw new ErrorCodeException(5000100);
                    }
                    newVersionLink = ddesFolderUrl + "://" + ddesFolderUrl + "/" + newFileSHA256;
                    Put ddesput = new Put(Bytes.toBytes("$" + ddesFolderUrl + "-" + newFileSHA256));
                    ddesput.add(DDES_COL, Bytes.toBytes("<" + bucketName + "><" + username + ">" + key), Bytes.toBytes(fileSize.toString()));
                    ddesput.add(PROP_COL, FILESIZE, Bytes.toBytes(fileSize.toString()));
                    putList.add(ddesput);
                }
                put.add(PROP_COL, LOCATION, Bytes.toBytes(newVersionLink));
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ErrorCodeException(5000100);
            }

            /* Update hbase */
            long time3 = System.currentTimeMillis();
            // The row and content-row puts are sent together only after the file is stored, so a
            // failure while storing writes no row.
            putList.add(put);
            removeCachedFile(putStringKey); // try to remove cached file if it has been cached, and Meta cached cache.
            table.put(putList);
            updateCachedMetadataResult(putStringKey, table.get(new Get(Bytes.toBytes(putStringKey))));
            HBaseConfig.putTable(table);
            long time4 = System.currentTimeMillis();
            System.out.println("Write:" + (time4 - time3));
            returnValues.put("owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            System.out.println("profiling.......9");
            return returnValues;
        }
    }

    /**
     * Copies an existing object to a new key. It needs WRITE on the target bucket (from the public
     * grant or the caller's bucket grant) and READ on the source object (from the public grant or
     * the caller's object grant). It copies the content file through the adapter and writes a new
     * row whose size and MD5 ETag are taken from the source row rather than recomputed. No SHA-256
     * or deduplication row is written for the copy.
     */
    public Map PutObjectCopy(String username, String bucketName, String key,
                             int replicas, String fromBucket, String fromObject, Map<String, Object> parameters, Handler handler) throws ErrorCodeException, IOException {
        System.out.println("Put Copy..............................");
        bucketName = bucketName.toLowerCase();
        fromBucket = fromBucket.toLowerCase();
        //validate key
        if (key.contains("'") || key.contains("\"") || key.contains("\\")
                || key.contains("%") || key.contains(":") || key.contains("*")
                || key.contains("?") || key.contains("<") || key.contains(">")
                || key.contains("|")) {
            throw new ErrorCodeException(40000413); //if the key contains special letter
        }
        System.out.println("---------------debug----------------ab1");
        //Check to see if the bucket exists
        Result bucketRes = ExistBucket(bucketName);
        // Both buckets are loaded before either is checked, so a missing source bucket and a
        // missing target bucket produce the same 6000100.
        Result fromBucketRes = ExistBucket(fromBucket);
        if (bucketRes == null) {
            throw new ErrorCodeException(6000100);
        }
        if (fromBucketRes == null) {
            throw new ErrorCodeException(6000100);
        }
        String targetPublicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
        if (targetPublicPermissions == null || !permissionChecker(targetPublicPermissions, "WRITE")) {
            if (username == null) {
                throw new ErrorCodeException(40000400);
            }
            String targetPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
            if (targetPermissions == null || !permissionChecker(targetPermissions, "WRITE")) {
                throw new ErrorCodeException(40000400);
            }
        }
        System.out.println("---------------debug----------------ab2");
        Map<String, Object> returnValues = new Hashtable<String, Object>();
        long bytesWritten = 0;
        String uri = key;
        String fileMD5 = "";
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        try {
            //Check to see if the source object exists
            System.out.println("---------------debug----------------ab3");
            String getFromStringKey = fromBucket + "|" + fromObject;
            Result fromObjectResult = table.get(new Get(Bytes.toBytes(getFromStringKey)));
            System.out.println("---------------debug----------------ab4");
            if (fromObjectResult == null || fromObjectResult.isEmpty()) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(4000043);
            }
            System.out.println("---------------debug----------------ab5");
            String publicPermissions = Bytes.toString(fromObjectResult.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                if (username == null) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(fromObjectResult.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            System.out.println("---------------debug---------------1");
            String fromFileLoc = Bytes.toString(fromObjectResult.getValue(PROP_COL, LOCATION));
            // A source row without a location cannot be copied; for example, a multipart upload
            // that was initiated but never completed has none.
            if (fromFileLoc == null) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200);
            }
            // Put object
            String putToObjectString = bucketName + "|" + key;
            Put put = new Put(Bytes.toBytes(putToObjectString));
            String filesize = (Bytes.toString(fromObjectResult.getValue(PROP_COL, FILESIZE)));
            String Etag = (Bytes.toString(fromObjectResult.getValue(PROP_COL, FILEMD5)));
            if (filesize == null) {
                System.out.println("filesize missing");
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200);
            }
            if (Etag == null) {
                System.out.println("Etag missing");
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200);
            }
            UUID newVersionUUID = UUID.randomUUID();
            String newVersionLink = bucketName + "|" + newVersionUUID.toString();
            Date date = new Date();
            put.add(PROP_COL, PATH, Bytes.toBytes(uri));
            put.add(PERMISSION_COL, Bytes.toBytes(username), FULLPERMISSION);
            put.add(PERMISSION_COL, bucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
            put.add(PROP_COL, CREATE_TIME, Bytes.toBytes(Long.toString(date
                    .getTime())));
            put
                    .add(PROP_COL, LASTMODTIME, Bytes.toBytes(Long.toString(date
                            .getTime())));
            put.add(PROP_COL, FILESIZE, Bytes.toBytes(filesize.toString()));
            // Copies are marked "pri" with empty notes; no reader in this class consults these two
            // columns.
            put.add(PROP_COL, PUBLIC, Bytes.toBytes("pri"));
            put.add(PROP_COL, NOTES, Bytes.toBytes(""));
            put.add(PROP_COL, OWNER, bucketRes.getValue(PROP_COL, OWNER));
            put.add(PROP_COL, TOTAL_REPLICA, Bytes.toBytes(Integer.toString(replicas)));
            if (parameters.get("Content-Type") != null) {
                put.add(PROP_COL, CONTENT_TYPE, Bytes.toBytes((String) parameters.get("Content-Type")));
            }
            /* Copy the file in the new location */
            System.out.println("---------------debug---------------2");
            try {
                FSAdapter adapter = allocate(uri, username);
                adapter.copy(fromFileLoc, newVersionLink);
                put.add(PROP_COL, FILEMD5, Bytes.toBytes(Etag));
                put.add(PROP_COL, LOCATION, Bytes.toBytes("hadoop://" + newVersionLink));
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ErrorCodeException(5000100);
            }

            System.out.println("---------------debug---------------3");
            table.put(put);
            HBaseConfig.putTable(table);
            returnValues.put("owner", Bytes.toString(bucketRes.getValue(
                    PROP_COL, OWNER)));
            returnValues.put("fileMD5", Etag);
            returnValues.put("LastModified", date.getTime());
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Returns a map with the index document only when the website flag reads exactly "on" and an
     * index is set. Otherwise, including on a read failure, it returns null.
     */
    public Map isWebsiteEnabled(String bucketName) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        try {
            Result bucketRes = ExistBucket(bucketName);
            if (bucketRes == null)
                throw new ErrorCodeException(6000100);
            Map<String, Object> returnValues = new Hashtable<String, Object>();
            if (!Bytes.toString(ENABLE).equals(Bytes.toString(bucketRes.getValue(PROP_COL, WEBSITE_CONF)))) {
                return null;
            } else if (bucketRes.getValue(PROP_COL, INDEX) == null || Bytes.toString(bucketRes.getValue(PROP_COL, INDEX)).equals("")) {
                return null;
            } else
                returnValues.put("index", Bytes.toString(bucketRes.getValue(PROP_COL, INDEX)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Raw metadata read by the combined "bucket|key" string, with no permission check and no
     * lowercasing. A missing row comes back as the Result from table.get, which is empty rather
     * than null.
     */
    public static Result directFetchMetaResult(String combinedBucketAndObjectKey) throws ErrorCodeException, IOException {
        HTableInterface table = null;
        table = HBaseConfig.getTable(S3_TABLE);
        Result result = null;
        /* Get Object */
        result = table.get(new Get(Bytes.toBytes(combinedBucketAndObjectKey)));
        HBaseConfig.putTable(table);
        return result;
    }

    /**
     * Works like the one-argument form but lowercases the bucket name and joins it to the key with
     * '|'.
     */
    public static Result directFetchMetaResult(String bucketName, String Key) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        table = HBaseConfig.getTable(S3_TABLE);
        String getStringKey = bucketName + "|" + Key;
        Result result = null;
        /* Get Object */
        result = table.get(new Get(Bytes.toBytes(getStringKey)));
        HBaseConfig.putTable(table);
        return result;
    }

    /**
     * Resolves an object's metadata for download after a READ check and returns it as a CloudFile
     * under "data". The returned "link" is the location string that directAccessData and
     * copyToCachedFolder accept.
     */
    public Map GetObject(String bucketName, String accesstor, String Key,
                         String versionID, Result cachedResult) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        CloudFile file = new CloudFile();
        HTableInterface table = null;
        try {

            Result bucketRes = ExistBucket(bucketName);
            // A bucket row without an owner is treated as a missing bucket.
            if (bucketRes == null || Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)) == null) {
                throw new ErrorCodeException(6000100);
            }

            table = HBaseConfig.getTable(S3_TABLE);
            String getStringKey = bucketName + "|" + Key;
            Result result = null;
            /* Get Object */
            if (cachedResult != null) {
                result = cachedResult;
            } else {
                result = table.get(new Get(Bytes.toBytes(getStringKey)));
            }
            if (result == null || result.isEmpty()) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(4000043);
            }

            String publicPermissions, bucketPublicPermissions;
            bucketPublicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            publicPermissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            // READ passes if either the object's or the bucket's public grant includes it. Only
            // otherwise is a named caller required, and then only the caller's grant on the object
            // counts, not the one on the bucket.
            if ((publicPermissions == null || !permissionChecker(publicPermissions, "READ")) && (bucketPublicPermissions == null || !permissionChecker(bucketPublicPermissions, "READ"))) {
                if (accesstor == null) {
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(accesstor)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            String filelink = Bytes.toString(result.getValue(PROP_COL, LOCATION));
            // No location means the content was never completed, as for a row that
            // InitiateMultipartUploadService created before Complete_Multipart_Upload ran, and
            // null is returned instead of an error.
            if (filelink == null) {
                HBaseConfig.putTable(table);
                return null;
            }
            // The reported name is the full row key, such as "b1|dir/x.txt"; HeadObject reports
            // the stored path instead.
            String filename = getStringKey;
            byte[] fileID = result.getRow();
            String fileLoc = (Bytes.toString(result.getValue(PROP_COL, LOCATION)));
            String fileowner = "";
            if (versionID == null) {
                fileowner = (Bytes
                        .toString(result.getValue(PROP_COL, OWNER)));
            } else {
                fileowner = (Bytes.toString(result.getValue(PROP_COL,
                        OWNER)));
            }
            String filesize = (Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
            String lastmodDate = (Bytes.toString(result.getValue(PROP_COL, LASTMODTIME)));
            String Etag = (Bytes.toString(result.getValue(PROP_COL, FILEMD5)));
            // The replica count maps to a storage class: 2 or 3 replicas give REDUCED_REDUNDANCY,
            // 4 give STANDARD, and a missing count stays STANDARD.
            String storageClass = "STANDARD";
            if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                int relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                if (relicas <= 3) {
                    storageClass = "REDUCED_REDUNDANCY";
                }
            }
            // Missing fields are only logged; the map is still returned, with null values for
            // them.
            if (lastmodDate == null) {
                System.out.println("lastmodDate missing");
            }
            if (filesize == null) {
                System.out.println("filesize missing");
            }
            if (fileowner == null) {
                System.out.println("fileowner missing");
            }
            if (Etag == null) {
                System.out.println("Etag missing");
            }

            file.put("name", filename);
            file.put("file_ID", Bytes.toString(fileID));
            file.put("owner", fileowner);
            file.put("size", filesize);
            file.put("modified", lastmodDate);
            file.put("type", "0");
            file.put("link", fileLoc);
            file.put("ETag", Etag);
            file.put("S3_Bucket_Owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            file.put("S3_StorageClass", storageClass);
            if (Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)) != null) {
                file.put("S3_Content_Type", Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)));
            }
            HBaseConfig.putTable(table);
            Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            returnValues.put("data", file);

            return returnValues;
        } catch (IOException ex) {

            ex.printStackTrace();
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Streams the content at a location into the given streams and returns the adapter's long
     * result. It performs no bucket or permission check of its own.
     */
    public long directAccessData(String filelink, OutputStream out, OutputStream out2) throws ErrorCodeException {
        return allocate(filelink, filelink).retrieveFile(filelink, out, out2);
    }

    /**
     * Asks the adapter to copy the content at a location into a local cache folder and returns the
     * adapter's string result.
     */
    public String copyToCachedFolder(String filelink, String cachedRootFolder, String cachedFileName) throws ErrorCodeException {
        return allocate(filelink, filelink).copyToCacheFolder(filelink, cachedRootFolder, cachedFileName);
    }

    /**
     * Returns the adapter's InputStream for the content at a location, again without any
     * permission check.
     */
    public InputStream directAccessData(String filelink) throws ErrorCodeException {
        return allocate(filelink, filelink).retrieveFile(filelink);
    }

    /**
     * Starts a multipart upload for a key and returns its new upload ID; WRITE on the bucket is
     * required. An existing row only gains the upload columns. A missing row is created first with
     * path and grants, and is then given owner, replica count and upload columns.
     */
    public String InitiateMultipartUploadService(String bucketName,
                                                 String username, String key, int replicas, Map<String, Object> parameters)
            throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        try {
            //validate key
            if (key.contains("'") || key.contains("\"") || key.contains("\\")
                    || key.contains("%") || key.contains(":") || key.contains("*")
                    || key.contains("?") || key.contains("<") || key.contains(">")
                    || key.contains("|")) {
                throw new ErrorCodeException(40000413); //if the key contains special letter
            }
            Result bucketRes = ExistBucket(bucketName);

            if (bucketRes == null) {
                throw new ErrorCodeException(6000100);
            }
            String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            String uri = key;
            String fileMD5 = "";

            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            // Put object
            String getStringKey = bucketName + "|" + key;
            Result result = table.get(new Get(Bytes.toBytes(getStringKey)));
            if (result != null && !result.isEmpty()) {
                // Overwrite case
                Date date = new Date();
                Put put;
                /* Reuse original row key */
                put = new Put(result.getRow());
                UUID newLocationUUID = UUID.randomUUID();
                String newLocation = bucketName + "/" + newLocationUUID.toString();
                put.add(PROP_COL, TOTAL_REPLICA, Bytes.toBytes(Integer.toString(replicas)));
                Date now = new Date();
                // Each upload ID gets its own column holding its start time; UploadPart and the
                // abort and complete methods look this column up to confirm the ID is valid.
                put.add(UPLOADS_COL, Bytes.toBytes(newLocationUUID.toString()), Bytes.toBytes("Date=" + now.getTime() + ";"));
                String allUploads = (Bytes.toString(result.getValue(UPLOADS_COL, ALL_UPLOADS)));
                if (allUploads != null && allUploads.length() > 1) {
                    // Appends to the list of open uploads, so "id1;" becomes "id1;id2;". A stored
                    // value of one character or less counts as empty and is replaced.
                    put.add(UPLOADS_COL, ALL_UPLOADS, Bytes.toBytes(allUploads + newLocationUUID.toString() + ";"));
                } else {
                    put.add(UPLOADS_COL, ALL_UPLOADS, Bytes.toBytes(newLocationUUID.toString() + ";"));
                }

                if (parameters.get("Content-Type") != null) {
                    put.add(PROP_COL, CONTENT_TYPE, Bytes.toBytes((String) parameters.get("Content-Type")));
                }
                try {
                    table.put(put);
                    HBaseConfig.putTable(table);
                    return newLocationUUID.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    throw new ErrorCodeException(5000200);
                }

            } else {
                Date date = new Date();
                Put put;
                UUID putUUID = UUID.randomUUID();
                UUID newVersionUUID = UUID.randomUUID();
                String newVersionLink = bucketName + "|" + newVersionUUID.toString();
                // The row is written twice: first with path and grants, then with the same Put
                // extended below by owner, replica count and upload columns. The second write
                // repeats the first columns with identical values.
                put = new Put(Bytes.toBytes(getStringKey));
                if (parameters.get("Content-Type") != null) {
                    put.add(PROP_COL, CONTENT_TYPE, Bytes.toBytes((String) parameters.get("Content-Type")));
                }
                put.add(PROP_COL, PATH, Bytes.toBytes(uri));
                put.add(PERMISSION_COL, Bytes.toBytes(username), FULLPERMISSION);
                put.add(PERMISSION_COL, bucketRes.getValue(PROP_COL, OWNER), FULLPERMISSION);
                try {
                    table.put(put);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(5000200);
                }

                put.add(PROP_COL, OWNER, bucketRes.getValue(PROP_COL, OWNER));
                put.add(PROP_COL, TOTAL_REPLICA, Bytes.toBytes(Integer.toString(replicas)));
                Date now = new Date();
                put.add(UPLOADS_COL, Bytes.toBytes(putUUID.toString()), Bytes.toBytes("Date=" + now.getTime() + ";"));
                put.add(UPLOADS_COL, ALL_UPLOADS, Bytes.toBytes(putUUID.toString() + ";"));
                try {
                    table.put(put);
                    HBaseConfig.putTable(table);
                    return putUUID.toString();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    HBaseConfig.putTable(table);
                    throw new ErrorCodeException(5000200);
                }

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Returns the same metadata as GetObject, but a missing object row yields null instead of an
     * error, and the name is the stored path rather than the row key. READ may come from the
     * bucket's public grant, then from the object's public grant, then from the caller's grant on
     * the object.
     */
    public Map HeadObject(String bucketName, String accesstor, String Key,
                          String versionID, Result cachedResult) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        CloudFile file = new CloudFile();
        HTableInterface table = null;
        try {
            Result bucketRes = ExistBucket(bucketName);
            if (bucketRes == null)
                throw new ErrorCodeException(6000100);
            table = HBaseConfig.getTable(S3_TABLE);

            /* Get Object */
            Result result = null;
            if (cachedResult != null) {
                result = cachedResult;
            } else {
                result = table.get(new Get(Bytes.toBytes(bucketName + "|" + Key)));
            }
            if (result == null || result.isEmpty()) {
                HBaseConfig.putTable(table);
                return null;
            }

            String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                String publicPermissionsObject = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
                if (publicPermissionsObject == null || !permissionChecker(publicPermissionsObject, "READ")) {
                    if (accesstor == null)
                        throw new ErrorCodeException(40000400);
                    String permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(accesstor)));
                    if (permissions == null || !permissionChecker(permissions, "READ")) {
                        throw new ErrorCodeException(40000400);
                    }

                }
            }
            String filelink = Bytes.toString(result.getValue(PROP_COL, LOCATION));
            if (filelink == null) {
                HBaseConfig.putTable(table);
                return null;
            }
            String filename = Bytes.toString(result.getValue(PROP_COL, PATH));
            byte[] fileID = result.getRow();
            String fileLoc = (Bytes.toString(result.getValue(PROP_COL, LOCATION)));
            String fileowner = "";
            if (versionID == null) {
                fileowner = (Bytes
                        .toString(result.getValue(PROP_COL, OWNER)));
            } else {
                fileowner = (Bytes.toString(result.getValue(PROP_COL,
                        OWNER)));
            }

            String filesize = (Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
            String lastmodDate = (Bytes.toString(result.getValue(PROP_COL, LASTMODTIME)));
            String Etag = (Bytes.toString(result.getValue(PROP_COL, FILEMD5)));
            String storageClass = "STANDARD";
            if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                int relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                if (relicas <= 3) {
                    storageClass = "REDUCED_REDUNDANCY";
                }
            }
            file.put("name", filename);
            file.put("file_ID", Bytes.toString(fileID));
            file.put("owner", fileowner);
            file.put("size", filesize);
            file.put("modified", lastmodDate);
            file.put("type", "0");
            file.put("link", fileLoc);
            file.put("ETag", Etag);
            file.put("S3_Bucket_Owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            file.put("S3_StorageClass", storageClass);
            if (Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)) != null) {
                file.put("S3_Content_Type", Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)));
            }

            HBaseConfig.putTable(table);
            Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            returnValues.put("data", file);
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Deletes an object's content and then its row, and returns the bucket owner, or returns null
     * when the object row does not exist. WRITE may come from the bucket's public grant, then from
     * the object's public grant, then from the caller's grant on the object.
     */
    public Map DeleteObject(String bucketName, String accesstor, String Key,
                            String versionID) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        Result bucketRes = ExistBucket(bucketName);
        if (bucketRes == null) {
            throw new ErrorCodeException(6000100);
        }
        HTableInterface table = null;
        table = HBaseConfig.getTable(S3_TABLE);
        String getStringKey = bucketName + "|" + Key;
        Result result = table.get(new Get(Bytes.toBytes(getStringKey)));
        if (result == null || result.isEmpty()) {
            HBaseConfig.putTable(table);
            System.out.println("Not found key:" + Key);
            return null;
        }

        String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
        if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
            String publicPermissionsObject = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissionsObject == null || !permissionChecker(publicPermissionsObject, "WRITE")) {
                if (accesstor == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(result.getValue(PERMISSION_COL, Bytes.toBytes(accesstor)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }
        }
        String fileLoc = (Bytes.toString(result.getValue(PROP_COL, LOCATION)));
        boolean deduplication = false;
        // Deduplication is read from the bucket flag at delete time, so the content is removed
        // according to the bucket's current setting.
        if (bucketRes.getValue(PROP_COL, deduplicationSetting) == null ||
                !Bytes.toString(bucketRes.getValue(PROP_COL, deduplicationSetting)).equalsIgnoreCase(Bytes.toString(ENABLE))) {
            deduplication = false;
        } else
            deduplication = true;
        try {
            // A deduplicated object must carry its SHA-256, since that hash names both the content
            // row and the shared file.
            if (deduplication && (result.getValue(PROP_COL, FILESHA256) == null || Bytes.toString(result.getValue(PROP_COL, FILESHA256)).length() < 1)) {
                throw new ErrorCodeException(5000200);
            }
            if (deduplication) {
                String fileSHA256 = Bytes.toString(result.getValue(PROP_COL, FILESHA256));
                Get getExistDDES = new Get(Bytes.toBytes("$" + ddesFolderUrl + "-" + fileSHA256));
                Result res_existDDES = table.get(getExistDDES);//get exist ddes url
                int TotalExistRecord = calculateNumberofDDES_Links(res_existDDES, "<" + bucketName + "><" + accesstor + ">" + Key);
                if (TotalExistRecord == 0)//no other link to this content
                {
                    Delete deleteExistDDES = new Delete(Bytes.toBytes("$" + ddesFolderUrl + "-" + fileSHA256));
                    table.delete(deleteExistDDES);//remove total one row (one delete, multiple columns)
                    allocate(Key, accesstor).deleteFile("ddes://" + ddesFolderUrl + "/" + fileSHA256);//remove Orignal ddes pointed file
                    System.out.println("SAM_DEBUG___DELETE_WHOLE_DDES RECORD");
                } else {
                    Delete deleteOnlyKeyInDDES = new Delete(Bytes.toBytes("$" + ddesFolderUrl + "-" + fileSHA256));
                    deleteOnlyKeyInDDES.deleteColumn(DDES_COL, Bytes.toBytes("<" + bucketName + "><" + accesstor + ">" + Key));
                    table.delete(deleteOnlyKeyInDDES);
                    System.out.println("SAM_DEBUG___DELETE_PARTIAL _DDES RECORD");
                }
            } else {
                // A plain object simply has its own file deleted at the recorded location.
                FSAdapter adapter = allocate(bucketName, accesstor);
                adapter.deleteFile(fileLoc);
            }
        } catch (Exception ex) {
            // A storage failure stops the method before the row is touched, so the metadata
            // remains in place.
            ex.printStackTrace();
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000100);
        }
        try {
            // Cache entries are cleared before the row goes, so the cache no longer holds a file
            // or metadata for the deleted key.
            removeCachedFile(getStringKey);
            removeCachedMetadataResult(getStringKey);
            table.delete(new Delete(result.getRow()));
            HBaseConfig.putTable(table);
            Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(bucketRes.getValue(PROP_COL, OWNER)));
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Lists the stored parts of one multipart upload from the object row's uploads family, after a
     * READ check on the bucket. Returns the parts under "data", each with name (the part number),
     * modified, ETag and size, together with the owner and the storage class.
     */
    public Map ListParts(String bucketName, String username, String objectName,
                         String uploadID, int max_parts, int part_number_marker) throws ErrorCodeException {
        Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        int partCounter = 0;
        // Out-of-range limits fall back to 1000, so -5 or 5000 become 1000. A limit of 0 is kept,
        // and the first part then trips the truncation check.
        if (max_parts < 0 || max_parts > 1000) {
            max_parts = 1000;
        }
        try {
            List<CloudFile> list = new ArrayList<CloudFile>();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null)
                throw new ErrorCodeException(6000100);
            String publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }

            table = HBaseConfig.getTable(S3_TABLE);
            String getStringKey = bucketName + "|" + objectName;
            Result getObjectRes = table.get(new Get(Bytes.toBytes(getStringKey)));
            if (getObjectRes == null || getObjectRes.isEmpty()) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(7000100);
            } else {
                NavigableMap<byte[], byte[]> familyMap = getObjectRes.getFamilyMap(UPLOADS_COL);
                Set<Entry<byte[], byte[]>> entries = familyMap.entrySet();
                Iterator<Entry<byte[], byte[]>> itrFamily = entries.iterator();
                while (itrFamily.hasNext()) {
                    Entry<byte[], byte[]> data = itrFamily.next();
                    // Selects the part columns "uploadId/partNumber" of this upload: the
                    // inequality skips the bare "uploadId" column, and columns of other uploads
                    // fail startsWith. The family map is in byte order, so parts arrive as 1, 10,
                    // 2 and so on rather than numerically.
                    if (!Bytes.toString(data.getKey()).equalsIgnoreCase(uploadID) && Bytes.toString(data.getKey()).startsWith(uploadID)) {
                        CloudFile file = new CloudFile();

                        // The part number is the qualifier with "uploadId/" removed, so "id1/7"
                        // gives 7; parts at or below the marker are skipped.
                        int partNumber = Integer.parseInt(Bytes.toString(data.getKey()).replace(uploadID + "/", ""));
                        if (partNumber <= part_number_marker) {
                            continue;
                        }
                        file.put("name", Bytes.toString(data.getKey()).replace(uploadID + "/", "")); // partNumber

                        String rawString = Bytes.toString(data.getValue());
                        if (!rawString.contains(";")) {
                            continue;
                        }
                        // Splits the stored "Etag=..;Date=..;Size=..;" value written by UploadPart
                        // into its three fields; a value without ';' is skipped.
                        String[] rawArray = rawString.split(";");
                        for (String item : rawArray) {
                            if (item.contains("Date=")) {
                                file.put("modified", (item.replace("Date=", "")));
                            } else if (item.contains("Etag=")) {
                                file.put("ETag", (item.replace("Etag=", "")));
                            } else if (item.contains("Size=")) {
                                file.put("size", (item.replace("Size=", "")));
                            }
                        }

                        //check exceed
                        if (partCounter >= max_parts) {
                            // Once max_parts parts are listed, the next qualifying part is not
                            // added: its number is reported as NextPartNumberMarker and the loop
                            // stops.
                            returnValues.put("IsTruncated", true);
                            returnValues.put("NextPartNumberMarker", Bytes.toString(data.getKey()).replace(uploadID + "/", ""));
                            break;
                        }
                        System.out.println("debug----" + Bytes.toString(data.getKey()).replace(uploadID + "/", "") + "," + Bytes.toString(data.getValue()));
                        list.add(file);
                        partCounter++;

                    }
                }

                String storageClass = "STANDARD";
                if (Bytes.toString(getObjectRes.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                    int relicas = Integer.parseInt(Bytes.toString(getObjectRes.getValue(PROP_COL, TOTAL_REPLICA)));
                    if (relicas <= 3) {
                        storageClass = "REDUCED_REDUNDANCY";
                    }
                }
                returnValues.put("owner", Bytes.toString(getBucketRes.getValue(PROP_COL, OWNER)));
                returnValues.put("storageClass", storageClass);
                returnValues.put("data", list);
            }
            HBaseConfig.putTable(table);
            return returnValues;

        } catch (IOException ex) {
            ex.printStackTrace();
            HBaseConfig.putTable(table);
            throw new ErrorCodeException(5000200);
        }
    }

    /**
     * Lists the objects in a bucket that have open multipart uploads, optionally under a prefix,
     * after a key marker, and grouped by a delimiter. Rows qualify through the uploads family's
     * list of open IDs. Without a delimiter, each row's CloudFile carries its upload IDs as
     * "id;Date=<millis>;" strings.
     */
    public Map ListMultiPartsUploads(String bucketName, String username,
                                     String delimiter, String key_marker, int max_uploads, String prefix, String upload_id_marker) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        int uploadsCounter = 0;
        Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
        // A max_uploads value outside 0 to 1000 becomes 1000.
        if (max_uploads < 0 || max_uploads > 1000) {
            max_uploads = 1000;
        }
        try {
            List<CloudFile> list = new ArrayList<CloudFile>();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null) {
                throw new ErrorCodeException(6000100);
            }
            String publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            Scan scan = new Scan();
            FilterList filterList = new FilterList();
            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            SingleColumnValueFilter notBucketFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter notVersionFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, TYPE_VERSION);
            //Prefix filter
            if (prefix != null && !prefix.equals("")) {
                // Prefix and marker here compare the stored path, not the row key: prefix "docs/"
                // keeps paths that start with it, and marker "docs/b" keeps paths that sort after
                // it byte by byte.
                SingleColumnValueFilter prefixFilter = new SingleColumnValueFilter(PROP_COL, PATH, CompareOp.EQUAL
                        , new BinaryPrefixComparator(Bytes.toBytes(prefix)));
                filterList.addFilter(prefixFilter);
            }
            //Marker filter
            if (key_marker != null && !key_marker.equals("")) {
                SingleColumnValueFilter makerFilter = new SingleColumnValueFilter(PROP_COL, PATH, CompareOp.GREATER
                        , Bytes.toBytes(key_marker));
                filterList.addFilter(makerFilter);
            }
            // GREATER than "" drops a list that AboutMultipartUpload has emptied to "", so only
            // rows with at least one open upload remain.
            SingleColumnValueFilter allUploadFilter = new SingleColumnValueFilter(UPLOADS_COL, ALL_UPLOADS, CompareOp.GREATER
                    , Bytes.toBytes(""));
            allUploadFilter.setFilterIfMissing(true); //missing column in rows will be removed from result
            filterList.addFilter(allUploadFilter);

            filterList.addFilter(rf);
            filterList.addFilter(notVersionFilter);
            filterList.addFilter(notBucketFilter);

            SingleColumnValueFilter typeFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter typeFilter2 = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, VERSION);

            filterList.addFilter(typeFilter);
            filterList.addFilter(typeFilter2);
            scan.setFilter(filterList);
            table = HBaseConfig.getTable(S3_TABLE);
            ResultScanner scanner = table.getScanner(scan);
            Iterator<Result> itr = scanner.iterator();
            while (itr.hasNext()) {
                Result result = itr.next();
                CloudFile file = new CloudFile();
                String filename = Bytes.toString(result.getValue(PROP_COL, PATH));
                //Support Delimiter
                if (prefix == null || prefix.equalsIgnoreCase("")) {
                    prefix = "";
                }
                // With a delimiter, a path whose remainder after the prefix contains the delimiter
                // is reported as a common prefix: prefix "a/", delimiter "/" and path "a/b/c" give
                // "a/b/". In this mode no upload IDs are collected for the row.
                if (delimiter != null && !delimiter.equalsIgnoreCase("")) {
                    String filename_withoutPrefix = filename.replaceFirst(prefix, "");
                    if (filename_withoutPrefix.contains(delimiter)) {
                        file.put("S3_GET_Bucket_TYPE", "CommonPrefixes");
                        filename = filename.substring(0, prefix.length() + filename_withoutPrefix.indexOf(delimiter) + 1);
                    }
                } else {


                    // check exceed number?
                    if (uploadsCounter >= max_uploads) {
                        // Once the limit is reached, each further row is skipped and only
                        // IsTruncated is set.
                        returnValues.put("IsTruncated", true);
                        continue;
                    }

                    ArrayList<String> uploadList = new ArrayList<String>();
                    NavigableMap<byte[], byte[]> naviMap = result.getFamilyMap(UPLOADS_COL);
                    Set<byte[]> setColumns = naviMap.keySet();
                    Iterator<byte[]> columItr = setColumns.iterator();
                    while (columItr.hasNext()) {
                        byte[] column = columItr.next();
                        String tempUploadID = Bytes.toString(column);
                        // Skips qualifiers that are not upload IDs: one-character names, part
                        // columns containing '/', and the ALL_UPLOADS list itself.
                        if (tempUploadID.length() <= 1 || tempUploadID.contains("/") || tempUploadID.equalsIgnoreCase(Bytes.toString(ALL_UPLOADS))) {
                            continue;
                        } else {
                            // When both markers are given, only IDs that sort after
                            // upload_id_marker byte by byte are taken; the key marker has already
                            // been applied by the scan filter.
                            if (key_marker != null && !key_marker.equals("") && upload_id_marker != null &&
                                    !upload_id_marker.equals("")) {//deal with two keys
                                if (Bytes.compareTo(Bytes.toBytes(tempUploadID), Bytes.toBytes(upload_id_marker)) > 0) {
                                    System.out.println("Fileanme:" + filename + "  tempUploadID:" + tempUploadID);
                                    //check exceed number?
                                    if (uploadsCounter >= max_uploads) {
                                        // If the limit is hit partway through a row, the remaining
                                        // IDs are skipped and this row's path becomes
                                        // NextKeyMarker.
                                        returnValues.put("IsTruncated", true);
                                        returnValues.put("NextKeyMarker", filename);
                                        continue;
                                    }

                                    if (Bytes.toString(result.getValue(UPLOADS_COL, column)) != null) {
                                        tempUploadID += ";" + Bytes.toString(result.getValue(UPLOADS_COL, column));
                                    }
                                    uploadList.add(tempUploadID);
                                    uploadsCounter++;

                                }
                            } else { //deal with one key only
                                //check exceed number?
                                if (uploadsCounter >= max_uploads) {
                                    returnValues.put("IsTruncated", true);
                                    returnValues.put("NextKeyMarker", filename);
                                    continue;
                                }
                                if (Bytes.toString(result.getValue(UPLOADS_COL, column)) != null) {
                                    tempUploadID += ";" + Bytes.toString(result.getValue(UPLOADS_COL, column));
                                }
                                System.out.println("Fileanme2:" + filename + "  tempUploadID:" + tempUploadID);
                                uploadList.add(tempUploadID);
                                uploadsCounter++;
                            }

                        }
                    }
                    if (uploadList.size() > 0) {
                        file.put("S3_MultiPartsUploads", uploadList);
                    } else
                        System.out.println("We shouldnt have this!!!!");

                }
                byte[] fileID = result.getRow();
                String fileowner = (Bytes.toString(result.getValue(PROP_COL, OWNER)));
                String storageClass = "STANDARD";
                // storageClass is a literal at this point, so only a missing owner leads into the
                // error branch, and such a row is left out of the list.
                if (fileowner == null || storageClass == null) {
                    System.out.println("----------------------------ERROR---------------------");
                    System.out.println("----------------------------Something is null here---------------------");
                } else {
                    try {
                        if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                            int relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                            if (relicas <= 3) {
                                storageClass = "REDUCED_REDUNDANCY";
                            }
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        storageClass = "STANDARD";
                    }


                    file.put("name", filename);
                    file.put("file_ID", Bytes.toString(fileID));
                    if (fileowner == null) {
                        System.out.println("UUID:" + Bytes.toString(result.getRow()));
                    }
                    file.put("owner", fileowner);
                    file.put("type", "0");

                    file.put("S3_Bucket_Owner", Bytes.toString(getBucketRes.getValue(PROP_COL, OWNER)));
                    file.put("S3_StorageClass", storageClass);
                    list.add(file);
                }


            }
            HBaseConfig.putTable(table);
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(PROP_COL, OWNER)));
            returnValues.put("data", list);
            return returnValues;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }

    }

    /**
     * Aborts a multipart upload. After a WRITE check on the bucket it finds the object row by
     * stored path, deletes the upload's part directory, removes every uploads column naming the
     * ID, and takes the ID out of ALL_UPLOADS. If no row has that path, nothing happens and no
     * error is raised.
     */
    public void AboutMultipartUpload(String bucketName, String username,
                                     String objectName, String uploadID) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
        try {
            Result bucketRes = ExistBucket(bucketName);
            if (bucketRes == null)
                throw new ErrorCodeException(6000100);
            String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }

            String uri = objectName;
            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            Scan scan = new Scan();
            FilterList filterList = new FilterList();
            // The object row is found by scanning the bucket's rows for an exact PATH match rather
            // than by a row Get; UploadPart and Complete_Multipart_Upload locate it the same way.
            SingleColumnValueFilter filter = new SingleColumnValueFilter(
                    PROP_COL, PATH, CompareFilter.CompareOp.EQUAL, Bytes
                    .toBytes(uri));
            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            filter.setFilterIfMissing(true);// missing column in rows will be removed from result
            filterList.addFilter(filter);
            filterList.addFilter(rf);
            scan.setFilter(filterList);
            ResultScanner scanner = table.getScanner(scan);
            Iterator<Result> itr = scanner.iterator();
            List<Result> list = new ArrayList<Result>();
            while (itr.hasNext()) {
                Result result = itr.next();
                list.add(result);
            }
            if (list.size() > 1) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200); //something wrong on hbase table
            } else if (list.size() == 1) {
                Result result = list.get(0);
                if (result.getValue(UPLOADS_COL, Bytes.toBytes(uploadID)) == null) {
                    throw new ErrorCodeException(7000100);
                } else {
                    ArrayList<String> keylist = new ArrayList<String>();
                    List<Delete> aclist = new ArrayList<Delete>();
                    NavigableMap<byte[], byte[]> naviMap = result.getFamilyMap(UPLOADS_COL);
                    Set<byte[]> setColumns = naviMap.keySet();
                    Iterator<byte[]> columItr = setColumns.iterator();
                    while (columItr.hasNext()) {
                        byte[] column = columItr.next();
                        String tempUploadID = Bytes.toString(column);
                        // Selects the bare upload column and every "uploadId/partNumber" column,
                        // since each of their qualifiers contains the ID.
                        if (tempUploadID.contains(uploadID)) {
                            Delete delete = new Delete(result.getRow());
                            delete = delete.deleteColumn(UPLOADS_COL, column);
                            aclist.add(delete);
                        }
                    }
                    try {
                        System.out.println("Deleting..... hadoop://" + bucketName + "/" + uploadID + "/");
                        allocate(uri, username).deleteFile("hadoop://" + bucketName + "/" + uploadID + "/");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        throw new ErrorCodeException(5000100);
                    }
                    if (aclist.size() > 0) {
                        table.delete(aclist);
                    }

                    Put put = new Put(result.getRow());
                    String changeEntry = Bytes.toString(result.getValue(UPLOADS_COL, ALL_UPLOADS));
                    // Removes the ID from the open list, so "id1;id2;" without id1 becomes "id2;".
                    // Removing the last ID leaves "", which ListMultiPartsUploads then filters
                    // out.
                    if (changeEntry.contains(uploadID + ";")) {
                        changeEntry = changeEntry.replace(uploadID + ";", "");
                    }
                    put.add(UPLOADS_COL, ALL_UPLOADS, Bytes.toBytes(changeEntry));
                    table.put(put);
                    HBaseConfig.putTable(table);
                }

            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }
        return;
    }

    /**
     * Finishes a multipart upload. It finds the object row by path, checks each client ETag
     * against the stored part value, has the adapter join the parts into a new file, and writes
     * location, MD5, size and fresh times to the row. The map argument maps part numbers, as
     * strings, to client ETags and is also passed to the adapter.
     */
    public Map Complete_Multipart_Upload(String bucketName, String username,
                                         String objectName, String uploadID, SortedMap map) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        Map<String, Object> returnValues = new Hashtable<String, Object>();
        try {
            Result bucketRes = ExistBucket(bucketName);
            if (bucketRes == null)
                throw new ErrorCodeException(6000100);
            String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            String uri = objectName;
            String fileMD5 = "";

            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            Scan scan = new Scan();
            FilterList filterList = new FilterList();
            SingleColumnValueFilter filter = new SingleColumnValueFilter(
                    PROP_COL, PATH, CompareFilter.CompareOp.EQUAL, Bytes
                    .toBytes(uri));
            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            filter.setFilterIfMissing(true);// missing column in rows will be removed from result
            filterList.addFilter(filter);
            filterList.addFilter(rf);
            scan.setFilter(filterList);
            ResultScanner scanner = table.getScanner(scan);
            Iterator<Result> itr = scanner.iterator();
            List<Result> list = new ArrayList<Result>();
            while (itr.hasNext()) {
                Result result = itr.next();
                list.add(result);
            }
            if (list.size() > 1) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200); //something wrong on hbase table
            } else if (list.size() == 1) {
                Result result = list.get(0);
                if (result.getValue(UPLOADS_COL, Bytes.toBytes(uploadID)) == null)
                    throw new ErrorCodeException(7000100); //upload id doesn't exist
                else {

                    Date date = new Date();
                    Put put;
                    put = new Put(result.getRow());
                    //change lastmodified date
                    put.add(PROP_COL, LASTMODTIME, Bytes.toBytes(Long.toString(date.getTime())));
                    // Creation time is reset to the completion time along with the modification
                    // time.
                    put.add(PROP_COL, CREATE_TIME, Bytes.toBytes(Long.toString(date.getTime())));

                    UUID newLocationUUID = UUID.randomUUID();
                    String newLocation = bucketName + "/" + newLocationUUID.toString();
                    put.add(PROP_COL, LOCATION, Bytes.toBytes(newLocation));
                    //validate the etag of each part
                    Set entries = map.keySet();
                    Iterator itrKeys = entries.iterator();
                    while (itrKeys.hasNext()) {
                        String partNumber = (String) itrKeys.next();
                        System.out.println("Partnumber:" + partNumber + " uploadID/partNumber:" + uploadID + "/" + partNumber);
                        // A client ETag of one character or less is not checked. Otherwise the
                        // stored "Etag=<md5>;Date=..;Size=..;" text must contain it, so client
                        // "abc" matches the stored "Etag=abc;Date=1;Size=5;".
                        if (map.get(partNumber).toString().length() > 1 && !Bytes.toString(result.getValue(UPLOADS_COL, Bytes.toBytes(uploadID + "/" + partNumber))).contains(map.get(partNumber).toString())) {
                            System.out.println("client etag:" + map.get(partNumber).toString() + " stored etag:" + Bytes.toString(result.getValue(UPLOADS_COL, Bytes.toBytes(uploadID + "/" + partNumber))));
                            throw new ErrorCodeException(7000200); //etag not match with client
                        }
                    }
                    try {
                        FSAdapter adapter = allocate(uri, username);
                        // The replica count defaults to 3 when the row has none.
                        int relicas = 3;
                        if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                            relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                        }
                        // The adapter is given the parts' directory "<bucket>/<uploadId>" and the
                        // new location, and returns the MD5 and byte count that become the ETag
                        // and the size.
                        returnValues = adapter.completeMultiUploads(bucketName + "/" + uploadID, newLocation, map, relicas, null);
                        fileMD5 = (String) returnValues.get("fileMD5");
                        Long bytesWritten = (Long) returnValues.get("bytesWritten");
                        put.add(PROP_COL, FILEMD5, Bytes.toBytes(fileMD5));
                        put.add(PROP_COL, LOCATION, Bytes.toBytes("hadoop://" + newLocation));
                        put.add(PROP_COL, FILESIZE, Bytes.toBytes(bytesWritten.toString()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        throw new ErrorCodeException(5000100);
                    }
                    try {
                        try {
                            table.put(put);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // If the row cannot be updated, the newly joined file is deleted again
                            // before the error is raised.
                            allocate(uri, username).deleteFile("hadoop://" + newLocation);
                            throw new ErrorCodeException(5000200);
                        }
                    } catch (Throwable e) {
                        // Whatever the failure, the table is returned before the exception
                        // propagates; on the normal path it is returned just below.
                        HBaseConfig.putTable(table);
                        throw e;
                    }
                    HBaseConfig.putTable(table);
                }

            } else {
                throw new ErrorCodeException(7000100);

            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        } catch (ErrorCodeException ex) {
            ex.printStackTrace();
            throw ex;
        }
        return returnValues;
    }

    public Map UploadPart(String bucketName, String username,
                          String objectName, String uploadID, String partNumber, Long fileSize, InputStream in) throws ErrorCodeException {
        bucketName = bucketName.toLowerCase();
        try {
            Result bucketRes = null;

            bucketRes = ExistBucket(bucketName);
            if (bucketRes == null)
                throw new ErrorCodeException(6000100);
            String publicPermissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "WRITE")) {
                if (username == null) {
                    throw new ErrorCodeException(40000400);
                }
                String permissions = Bytes.toString(bucketRes.getValue(PERMISSION_COL, Bytes.toBytes(username)));
                if (permissions == null || !permissionChecker(permissions, "WRITE")) {
                    throw new ErrorCodeException(40000400);
                }

            }

            String uri = objectName;
            String fileMD5 = "";
            HTableInterface table = null;
            table = HBaseConfig.getTable(S3_TABLE);
            Scan scan = new Scan();
            FilterList filterList = new FilterList();
            SingleColumnValueFilter filter = new SingleColumnValueFilter(
                    PROP_COL, PATH, CompareFilter.CompareOp.EQUAL, Bytes
                    .toBytes(uri));
            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            filter.setFilterIfMissing(true);// missing column in rows will be removed from result
            filterList.addFilter(filter);
            filterList.addFilter(rf);
            scan.setFilter(filterList);
            ResultScanner scanner = table.getScanner(scan);
            Iterator<Result> itr = scanner.iterator();
            List<Result> list = new ArrayList<Result>();
            while (itr.hasNext()) {
                Result result = itr.next();
                list.add(result);
            }
            if (list.size() > 1) {
                HBaseConfig.putTable(table);
                throw new ErrorCodeException(5000200); //something wrong on hbase table
            } else if (list.size() == 1) {
                Result result = list.get(0);
                if (result.getValue(UPLOADS_COL, Bytes.toBytes(uploadID)) == null)
                    throw new ErrorCodeException(7000100); //upload id doesn't exist
                else {

                    Date date = new Date();
                    Put put;

                    put = new Put(result.getRow());
                    String newLocation = bucketName + "/" + uploadID.toString() + "/" + partNumber;
                    Map<String, Object> returnValues = new Hashtable<String, Object>();
                    /* Save the file in the new location */
                    try {
                        FSAdapter adapter = allocate(uri, username);
                        int relicas = 3;
                        if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                            relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                        }
                        returnValues = adapter.storeFileReturnMap("hadoop://" + newLocation, in, fileSize, relicas, null);
                        double bytesWritten = (Long) returnValues.get("bytesWritten");
                        fileMD5 = (String) returnValues.get("fileMD5");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        HBaseConfig.putTable(table);
                        throw new ErrorCodeException(5000100);
                    }


                    try {
                        Date now = new Date();
                        // The size recorded is the declared fileSize, not the adapter's byte
                        // count.
                        put.add(UPLOADS_COL, Bytes.toBytes(uploadID.toString() + "/" + partNumber), Bytes.toBytes("Etag=" + fileMD5 + ";Date=" + now.getTime() + ";Size=" + fileSize + ";"));
                        table.put(put);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        HBaseConfig.putTable(table);
                        // A failed row write deletes the part file that was just stored.
                        allocate(uri, username).deleteFile("hadoop://" + newLocation);
                        throw new ErrorCodeException(5000200);
                    }
                    HBaseConfig.putTable(table);
                    return returnValues;
                }

            } else {
                throw new ErrorCodeException(7000100); //uploadid not found exception
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }

    }

    /**
     * Lists a bucket's objects after a READ check. The scan is limited to the bucket's row keys
     * and to the optional key prefix and marker, and the delimiter groups deeper keys into common
     * prefixes. Results are capped at max_keys and flagged IsTruncated when the cap is reached.
     */
    public Map GetBucket(String bucketName, String accessor, String delimiter,
                         String marker, int max_keys, String prefix) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        int counter = 0;
        // Limits outside 1 to 1000 become 1000, so 0 means 1000 here, unlike in ListParts.
        if (max_keys > 1000 || max_keys < 1) {
            max_keys = 1000;
        }
        try {
            List<CloudFile> list = new ArrayList<CloudFile>();
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null) {
                throw new ErrorCodeException(6000100);
            }
            String permissions, publicPermissions;
            publicPermissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes("AllUsers")));
            if (publicPermissions == null || !permissionChecker(publicPermissions, "READ")) {
                if (accessor == null) {
                    throw new ErrorCodeException(40000400);
                }
                permissions = Bytes.toString(getBucketRes.getValue(PERMISSION_COL, Bytes.toBytes(accessor)));
                if (permissions == null || !permissionChecker(permissions, "READ")) {
                    throw new ErrorCodeException(40000400);
                }

            }
            // Only the columns the listing needs are fetched, which keeps each row small. Caching
            // 1050 rows per round trip covers a full page of 1000.
            Scan scan = new Scan();
            scan.addColumn(PROP_COL, OWNER);
            scan.addColumn(PROP_COL, FILESIZE);
            scan.addColumn(PROP_COL, FILEMD5);
            scan.addColumn(PROP_COL, LASTMODTIME);
            scan.addColumn(PROP_COL, PATH);
            scan.addColumn(PROP_COL, CONTENT_TYPE);
            scan.addColumn(PROP_COL, LOCATION);
            scan.addColumn(PROP_COL, TOTAL_REPLICA);
            scan.setCaching(1050);

            FilterList filterList = new FilterList();

            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            SingleColumnValueFilter notBucketFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter notVersionFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, TYPE_VERSION);
            //Prefix filter
            if (prefix != null && !prefix.equals("")) {
                // Prefix and marker work on the row key. For bucket "b1", prefix "docs/" keeps
                // keys starting with "b1|docs/". Marker "docs/b" keeps keys that sort after
                // "b1|docs/b", so "b1|docs/b" itself is excluded and "b1|docs/b2" is kept.
                RowFilter rf2 = new RowFilter(CompareOp.EQUAL,
                        new BinaryPrefixComparator(Bytes.toBytes(bucketName + "|" + prefix)));
                filterList.addFilter(rf2);
            }
            //Marker filter
            if (marker != null && !marker.equals("")) {
                RowFilter rf3 = new RowFilter(CompareOp.GREATER,
                        new BinaryComparator(Bytes.toBytes(bucketName + "|" + marker)));
                filterList.addFilter(rf3);
            }

            filterList.addFilter(rf);
            filterList.addFilter(notVersionFilter);
            filterList.addFilter(notBucketFilter);

            SingleColumnValueFilter typeFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter typeFilter2 = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, VERSION);
            SingleColumnValueFilter bucketnameFilter = new SingleColumnValueFilter(
                    PROP_COL, BUCKET_NAME,
                    CompareOp.EQUAL, Bytes.toBytes(bucketName));
            filterList.addFilter(typeFilter);
            filterList.addFilter(typeFilter2);
            filterList.addFilter(bucketnameFilter);
            scan.setFilter(filterList);
            table = HBaseConfig.getTable(S3_TABLE);
            ResultScanner scanner = table.getScanner(scan);
            // Remembers the common prefixes already emitted so each one appears only once.
            Hashtable<String, String> HashCommonPrefix = new Hashtable<String, String>();

            for (Result result : scanner) {

                CloudFile file = new CloudFile();

                String filename = Bytes.toString(result.getValue(PROP_COL, PATH));

                // Rows without a location, such as multipart uploads that were never completed,
                // are not listed.
                if (result.getValue(PROP_COL, LOCATION) == null || Bytes.toString(result.getValue(PROP_COL, LOCATION)) == null) {
                    System.out.println("okkkkkkkkkkkk----Something weired.........." + filename);
                    counter++;
                    continue;
                }
                //Support Delimiter
                if (prefix == null || prefix.equalsIgnoreCase("")) {
                    prefix = "";
                }
                if (delimiter != null && !delimiter.equalsIgnoreCase("")) {
                    String filename_withoutPrefix = filename;
                    // The prefix is stripped only when the path starts with it. With prefix
                    // "photos/", delimiter "/" and path "photos/trips/a.jpg", the remainder
                    // "trips/a.jpg" contains "/", so the entry becomes "photos/trips/", and
                    // "photos/trips/b.jpg" is then skipped as a repeat.
                    if (filename.startsWith(prefix))//for prefix = "//" case
                    {
                        filename_withoutPrefix = filename.substring(filename.indexOf(prefix) + prefix.length());
                    }
                    if (filename_withoutPrefix.contains(delimiter)) {

                        file.put("S3_GET_Bucket_TYPE", "CommonPrefixes");
                        try {
                            filename = filename.substring(0, prefix.length() + filename_withoutPrefix.indexOf(delimiter) + 1);

                            if (HashCommonPrefix.containsKey(filename)) {
                                continue;
                            } else {
                                HashCommonPrefix.put(filename, "");
                            }
                        } catch (StringIndexOutOfBoundsException ex) {
                            System.out.println("ERROR:------------filename:" + filename + ",prefix:" + prefix + ",delimiter:" + delimiter + ",filename_withoutPrefix:" + filename_withoutPrefix);
                            ex.printStackTrace();
                        }
                    }
                }
                // check counter exceed the maximum number.
                if (counter >= max_keys) {
                    // The page is full: the loop stops before this row is added, and IsTruncated
                    // is set after the loop because counter reached max_keys.
                    break;
                }

                byte[] fileID = result.getRow();
                String fileowner = Bytes.toString(result.getValue(PROP_COL,
                        OWNER));
                String filesize = (Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
                String lastmodDate = (Bytes.toString(result.getValue(PROP_COL, LASTMODTIME)));
                String Etag = (Bytes.toString(result.getValue(PROP_COL, FILEMD5)));
                String storageClass = "STANDARD";
                // Rows missing owner, size, date or ETag are logged and not listed.
                if (fileowner == null || filesize == null || lastmodDate == null || Etag == null || storageClass == null) {
                    System.out.println("----------------------------ERROR-------------------Filename:" + filename);
                    System.out.println("----------------------------Something is null here---------------------");
                    counter++;
                } else {
                    try {
                        if (Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)) != null) {
                            int relicas = Integer.parseInt(Bytes.toString(result.getValue(PROP_COL, TOTAL_REPLICA)));
                            if (relicas <= 3) {
                                storageClass = "REDUCED_REDUNDANCY";
                            }
                        }
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        storageClass = "STANDARD";
                    }


                    file.put("name", filename);
                    file.put("file_ID", Bytes.toString(fileID));
                    if (fileowner == null) {
                        System.out.println("UUID:" + Bytes.toString(result.getRow()));
                    }
                    file.put("owner", fileowner);
                    file.put("size", filesize);
                    file.put("modified", lastmodDate);
                    file.put("type", "0");
                    file.put("ETag", Etag);
                    file.put("S3_Bucket_Owner", Bytes.toString(getBucketRes.getValue(PROP_COL, OWNER)));
                    file.put("S3_StorageClass", storageClass);
                    if (Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)) != null) {
                        file.put("S3_Content_Type", Bytes.toString(result.getValue(PROP_COL, CONTENT_TYPE)));
                    }
                    list.add(file);
                    counter++;

                }

            }
            scanner.close();
            HBaseConfig.putTable(table);
            Hashtable<String, Object> returnValues = new Hashtable<String, Object>();
            returnValues.put("owner", Bytes.toString(getBucketRes.getValue(PROP_COL, OWNER)));
            returnValues.put("data", list);
            if (counter >= max_keys) {
                returnValues.put("IsTruncated", true);
            }

            return returnValues;
        } catch (IOException ex) {
            HBaseConfig.putTable(table);
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }


    }

    /**
     * Sums the decimal FILESIZE values of the bucket's object rows, so "100" and "250" give 350,
     * and rows without a size are ignored. It checks only that the bucket exists, not any
     * permission.
     */
    public long GetBucketSize(String bucketName) throws ErrorCodeException, IOException {
        bucketName = bucketName.toLowerCase();
        HTableInterface table = null;
        Long returnValues = 0L;
        int counter = 0;
        try {
            Result getBucketRes = ExistBucket(bucketName);
            if (getBucketRes == null) {
                throw new ErrorCodeException(6000100);
            }

            Scan scan = new Scan();
            scan.addColumn(PROP_COL, FILESIZE);
            scan.addColumn(PROP_COL, OWNER);
            // A large scanner cache works here because only two small columns are fetched per row.
            scan.setCaching(5000);
            FilterList filterList = new FilterList();

            RowFilter rf = new RowFilter(CompareOp.EQUAL,
                    new RegexStringComparator("^" + bucketName + "\\|.+$"));
            SingleColumnValueFilter notBucketFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter notVersionFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, TYPE_VERSION);
            filterList.addFilter(rf);
            filterList.addFilter(notVersionFilter);
            filterList.addFilter(notBucketFilter);

            SingleColumnValueFilter typeFilter = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, BUCKET);
            SingleColumnValueFilter typeFilter2 = new SingleColumnValueFilter(
                    PROP_COL, TYPE,
                    CompareOp.NOT_EQUAL, VERSION);
            filterList.addFilter(typeFilter);
            filterList.addFilter(typeFilter2);
            scan.setFilter(filterList);
            table = HBaseConfig.getTable(S3_TABLE);
            ResultScanner scanner = table.getScanner(scan);
            for (Result result : scanner) {

                if (result.getValue(PROP_COL, FILESIZE) == null) {
                    continue;
                }

                String filesize = (Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
                returnValues += Long.parseLong(filesize);


                counter++;


            }
            scanner.close();
            HBaseConfig.putTable(table);
        } catch (IOException ex) {
            HBaseConfig.putTable(table);
            ex.printStackTrace();
            throw new ErrorCodeException(5000200);
        }


        return returnValues;
    }

    /**
     * Returns the parent of a directory URI that ends in '/', so "/a/b/" gives "/a/". It cuts at
     * the last '/' and then at the '/' before it, which means a URI with no '/' at all throws
     * StringIndexOutOfBoundsException.
     */
    public String parseParentUri(String uri) throws ErrorCodeException {
        int index = uri.substring(0, uri.lastIndexOf("/")).lastIndexOf("/");
        return uri.substring(0, index + 1);

    }

    /**
     * Returns the first path segment of an absolute URI, so "/a/b" gives "a". It needs a leading
     * '/' and a second '/' after it; "/a" throws because indexEnd is -1.
     */
    public static String parseRoot(String uri) throws ErrorCodeException {
        int index = uri.indexOf("/");
        int indexEnd = uri.indexOf("/", 1);
        return uri.substring(index + 1, indexEnd);

    }

    /**
     * Returns the last segment: "/a/b/" gives "b", ignoring the trailing slash, and "/a/b.txt"
     * gives "b.txt".
     */
    public String parseCurrentDir(String uri) throws ErrorCodeException {
        if (uri.endsWith("/")) {
            int index = uri.substring(0, uri.lastIndexOf("/")).lastIndexOf("/");
            return uri.substring(index + 1, uri.length() - 1);
        } else {
            return uri.substring(uri.lastIndexOf("/") + 1, uri.length());

        }
    }

    /**
     * Both arguments are ignored and every caller gets the FSAdapter singleton, so the values
     * passed, such as a file link in place of a user name, have no effect.
     */
    private FSAdapter allocate(String fileUri, String username) {
        FSAdapter adapter = FSAdapter.getInstance();
        return adapter;
    }

    /**
     * Builds the client view of a MetaFile. The name is the last path element, the location is the
     * parent with backslashes turned into '/', and modified is formatted as "yyyy-MM-dd HH:mm:ss"
     * in the JVM's default time zone, with the raw milliseconds alongside.
     */
    private CloudFile convertMetaFileToCloudFile(MetaFile meta) {
        CloudFile file = new CloudFile();

        file.put("name", new File(meta.getFileUri()).getName());
        file.put("size", String.valueOf(meta.getFileSize()));
        file.put("type", meta.getFileType());
        file.put("link", meta.getFileLink());
        file.put("owner", meta.getFileOwner());
        file.put("notes", meta.getFileNotes());
        file.put("public", meta.getFilePublic());
        String parent = new File(meta.getFileUri()).getParent().replaceAll("\\\\", "/");
        Utils.log(meta.getFileUri() + " - parent is : " + parent);
        file.put("location", parent);
        Date date = meta.getFileModified();
        file.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(date));
        file.put("modifiedInMillion", "" + meta.getFileModified().getTime());

        return file;
    }

    /**
     * Returns the last name in a URI: "/a/b/" gives "b", and "/a/b.txt" gives "b.txt", the latter
     * by removing the leading "/a/" with replaceFirst.
     */
    public String getFileNameFromUri(String uri) throws ErrorCodeException {
        if (uri.endsWith("/")) {
            String string1 = uri.substring(0, uri.lastIndexOf("/"));
            return string1.substring(string1.lastIndexOf("/") + 1, string1.length());
        } else {
            String string1 = uri.substring(0, uri.lastIndexOf("/") + 1);
            return uri.replaceFirst(string1, "");
        }

    }

    /**
     * Tests an ACL string for one right. "FULL_CONTROL" or "full", in any case, grants everything;
     * otherwise the string is split on ';' and one piece must equal the right, ignoring case.
     * "READ;WRITE;" passes "write" but not "READ_ACP", since there is no prefix matching. The
     * first argument must not be null, which is why every caller checks for null first.
     */
    public boolean permissionChecker(String fullPermissionString, String permissionString) {
        if (fullPermissionString.equalsIgnoreCase("FULL_CONTROL") || fullPermissionString.equalsIgnoreCase("full")) {
            return true;
        } else {
            String[] perm = fullPermissionString.split(";");
            for (int i = 0; i < perm.length; i++) {
                if (perm[i].equalsIgnoreCase(permissionString))
                    return true;
            }
            return false;
        }
    }

    /**
     * Computes storage statistics for a bucket: plain used space and object count, plus
     * deduplication-adjusted space at the global, user and bucket levels. It scans the bucket's
     * object rows and batches a Get for each row's "$ddes-<sha256>" content row. For each content
     * row found, it divides the row's size among the links that calculateNumberofDDES_Links
     * counts. No permission check is made, and the bucket name is used as given.
     */
    public Map getStatisticsForBucket(String bucketName, String owner) throws ErrorCodeException, IOException {
        Map returnValues = new HashMap();
        //calculate the storage space used in this bucket
        HTableInterface table = HBaseConfig.getTable(S3_TABLE);
        Scan scan = new Scan();
        scan.addColumn(PROP_COL, FILESIZE);
        scan.addColumn(PROP_COL, FILESHA256);
        scan.setCaching(1000);
        FilterList filterList = new FilterList();
        RowFilter rf = new RowFilter(CompareOp.EQUAL,
                new RegexStringComparator("^" + bucketName + "\\|.+$"));
        SingleColumnValueFilter notBucketFilter = new SingleColumnValueFilter(
                PROP_COL, TYPE,
                CompareOp.NOT_EQUAL, BUCKET);
        SingleColumnValueFilter notVersionFilter = new SingleColumnValueFilter(
                PROP_COL, TYPE,
                CompareOp.NOT_EQUAL, TYPE_VERSION);
        filterList.addFilter(rf);
        filterList.addFilter(notVersionFilter);
        filterList.addFilter(notBucketFilter);
        SingleColumnValueFilter typeFilter = new SingleColumnValueFilter(
                PROP_COL, TYPE,
                CompareOp.NOT_EQUAL, BUCKET);
        SingleColumnValueFilter typeFilter2 = new SingleColumnValueFilter(
                PROP_COL, TYPE,
                CompareOp.NOT_EQUAL, VERSION);
        filterList.addFilter(typeFilter);
        filterList.addFilter(typeFilter2);
        long useredspace = 0, totalObjects = 0, totalSharedNumber = 0, actualSpace = 0;
        long bucketLevelNumSharedObjects = 0, bucketLevelActualSpace = 0;
        long userLevelNumSharedObjects = 0, userLevelActualSpace = 0;
        scan.setFilter(filterList);
        ResultScanner scanner = table.getScanner(scan);
        Iterator<Result> itr = scanner.iterator();
        List<Get> getList = new ArrayList<Get>();
        while (itr.hasNext()) {
            Result orignalResult = itr.next();

            if (orignalResult.getValue(PROP_COL, FILESIZE) != null) {
                String filesize = (Bytes.toString(orignalResult.getValue(PROP_COL, FILESIZE)));
                useredspace += Long.parseLong(filesize);
                totalObjects++;
            }
            // A row without a SHA-256 yields the key "$ddes-null"; like any content row that is
            // absent or lacks a size, its result is skipped below.
            Get get = new Get(Bytes.toBytes("$" + ddesFolderUrl + "-" + Bytes.toString(orignalResult.getValue(PROP_COL, FILESHA256))));
            get.setMaxVersions(1);//only need one version for filesize
            getList.add(get);
            //DDES stat operation in batch mode.
            if (getList.size() > 200) {///if this arraylist is larger than 200 , then send it to Hbase
                // Gets are flushed in batches once the list passes 200 entries, that is at 201,
                // and once more after the scan for the remainder; table.get(List) returns its
                // results in the order of the Gets.
                Result[] resultList = table.get(getList);//--results is indexed in same get array
                for (Result result : resultList) {
                    if (result.getColumn(PROP_COL, FILESIZE) == null || result.getValue(PROP_COL, FILESIZE) == null) continue;
                    Map<String, Long> ddeslinksResult = calculateNumberofDDES_Links(result, bucketName, owner);
                    long numberOtherShare = ddeslinksResult.get(otherGlobalObjects);
                    Long fileSize = Long.parseLong(Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
                    // Shared content is charged by share: a 900-byte file with 3 links adds 1 to
                    // the shared count and 300 to actualSpace, and 1000 bytes over 3 links adds
                    // floor(333.3) = 333. Each object in the bucket that points at the same
                    // content triggers its own Get, so two such objects over 2 links add 450
                    // twice.
                    if (numberOtherShare > 1) {
                        totalSharedNumber++;//add one num for totoal shared objects
                        actualSpace += Math.floor(fileSize * (1 / (double) (numberOtherShare)));
                    } else
                        actualSpace += fileSize;

                    // Applies the same split using only the links owned by this owner, and below
                    // using only the links in this exact bucket and owner.
                    if (ddeslinksResult.get(UserLevelObjects) > 1) {
                        userLevelNumSharedObjects++;//add one num for user level shared objects
                        userLevelActualSpace += Math.floor(fileSize * (1 / (double) (ddeslinksResult.get(UserLevelObjects))));
                    } else
                        userLevelActualSpace += fileSize;

                    if (ddeslinksResult.get(BucketLevelObjects) > 1) {
                        bucketLevelNumSharedObjects++;//add one num for bucket level shared objects
                        bucketLevelActualSpace += Math.floor(fileSize * (1 / (double) (ddeslinksResult.get(BucketLevelObjects))));
                    } else
                        bucketLevelActualSpace += fileSize;


                }
                //reinitial the getList
                getList = null;
                getList = new ArrayList<Get>();//clean memory
                //showing some debug information
                System.out.println("**************" + new Date());
                System.out.println("actualSpace:" + actualSpace);
                System.out.println("userdspace:" + useredspace);
                System.out.println("totalObjects:" + totalObjects);
                System.out.println("totalSharedNumber:" + totalSharedNumber);
                System.out.println("bucketLevelNumSharedObjects:" + bucketLevelNumSharedObjects);
                System.out.println("bucketLevelActualSpace:" + bucketLevelActualSpace);
                System.out.println("userLevelNumSharedObjects:" + userLevelNumSharedObjects);
                System.out.println("userLevelActualSpace:" + userLevelActualSpace);
            }
        }
        //remaining objects that did not fill a whole batch
        if (getList.size() > 0) {
            // Applies the same per-row accounting to the final, partial batch.
            Result[] resultList = table.get(getList);//--results is indexed in same get array
            for (Result result : resultList) {
                if (result.getColumn(PROP_COL, FILESIZE) == null || result.getValue(PROP_COL, FILESIZE) == null) continue;
                Map<String, Long> ddeslinksResult = calculateNumberofDDES_Links(result, bucketName, owner);
                long numberOtherShare = ddeslinksResult.get(otherGlobalObjects);
                System.out.println("Debug File Size ddes:" + Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
                Long fileSize = Long.parseLong(Bytes.toString(result.getValue(PROP_COL, FILESIZE)));
                if (numberOtherShare > 1) {
                    totalSharedNumber++;//add one num for totoal shared objects
                    actualSpace += Math.floor(fileSize * (1 / (double) (numberOtherShare)));
                } else
                    actualSpace += fileSize;

                if (ddeslinksResult.get(UserLevelObjects) > 1) {
                    userLevelNumSharedObjects++;//add one num for user level shared objects
                    userLevelActualSpace += Math.floor(fileSize * (1 / (double) (ddeslinksResult.get(UserLevelObjects))));
                } else
                    userLevelActualSpace += fileSize;

                if (ddeslinksResult.get(BucketLevelObjects) > 1) {
                    bucketLevelNumSharedObjects++;//add one num for bucket level shared objects
                    bucketLevelActualSpace += Math.floor(fileSize * (1 / (double) (ddeslinksResult.get(BucketLevelObjects))));
                } else
                    bucketLevelActualSpace += fileSize;

            }
            //reinitial the getList
            getList = null;
            //showing some debug information
            System.out.println("**************" + new Date());
            System.out.println("actualSpace:" + actualSpace);
            System.out.println("userdspace:" + useredspace);
            System.out.println("totalObjects:" + totalObjects);
            System.out.println("totalSharedNumber:" + totalSharedNumber);
            System.out.println("bucketLevelNumSharedObjects:" + bucketLevelNumSharedObjects);
            System.out.println("bucketLevelActualSpace:" + bucketLevelActualSpace);
            System.out.println("userLevelNumSharedObjects:" + userLevelNumSharedObjects);
            System.out.println("userLevelActualSpace:" + userLevelActualSpace);
        }
        System.out.println("*****actualSpace:" + actualSpace);
        System.out.println("*****userdspace:" + useredspace);
        System.out.println("*****totalObjects:" + totalObjects);
        System.out.println("*****totalSharedNumber:" + totalSharedNumber);
        System.out.println("*****bucketLevelNumSharedObjects:" + bucketLevelNumSharedObjects);
        System.out.println("*****bucketLevelActualSpace:" + bucketLevelActualSpace);
        System.out.println("*****userLevelNumSharedObjects:" + userLevelNumSharedObjects);
        System.out.println("*****userLevelActualSpace:" + userLevelActualSpace);
        // All figures are returned as decimal strings.
        returnValues.put("actualspace", Long.toString(actualSpace));
        returnValues.put("usedspace", Long.toString(useredspace));
        returnValues.put("num_sharedobjects", Long.toString(totalSharedNumber));
        returnValues.put("totalobjects", Long.toString(totalObjects));
        returnValues.put("bucketLevelNumSharedObjects", Long.toString(bucketLevelNumSharedObjects));
        returnValues.put("bucketLevelActualSpace", Long.toString(bucketLevelActualSpace));
        returnValues.put("userLevelNumSharedObjects", Long.toString(userLevelNumSharedObjects));
        returnValues.put("userLevelActualSpace", Long.toString(userLevelActualSpace));

        return returnValues;
    }

    /**
     * Runs the statistics for one fixed bucket and owner name and prints the debug totals; the
     * returned map is not used.
     */
    public static void main(String[] args) throws ErrorCodeException, IOException {
        GiantEngineS3 s3 = new GiantEngineS3();
        s3.getStatisticsForBucket("dedu1", "dedu1");
    }

    /**
     * Returns true only when the connection reports a running master and reports the table as
     * available. A failed check, a MasterNotRunningException, a ZooKeeperConnectionException or
     * any other IOException all give false.
     */
    public boolean checkHBaseTableHeath(HTable table) {
        try {
            try {
                if (!table.getConnection().isMasterRunning()) {
                    System.out.println("\n \n isMasterRunning = FALSE");
                    return false;
                }
                if (!table.getConnection().isTableAvailable(table.getTableName())) {
                    System.out.println("\n \n isTableAvailable = FALSE");
                    return false;
                }
            } catch (MasterNotRunningException ex) {
                ex.printStackTrace();
                return false;
            } catch (ZooKeeperConnectionException ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Creates a user with generated keys and returns them in a CloudUser, or returns null when
     * either argument is null or the DAO's save returns null. The password is first URL-decoded
     * with the one-argument URLDecoder.decode, which uses the platform default charset. An
     * existing user name raises 8000001 before anything is saved.
     */
    public CloudUser register(String username, String password) throws ErrorCodeException {
        String mapping = "", notes = "System simple register.";
        CloudUser user = null;
        System.out.println("User Register RAW----------username:" + username);
        if (null != username && null != password) {
            password = URLDecoder.decode(password);
            String accessKey = SecureCodeGenerator.generate(username, "type_md5");
            String secureKey = SecureCodeGenerator.generate(password, "type_key");
            if (null != usersDao.findUserByUsername(username)) {
                throw new ErrorCodeException(8000001);
            } else if (null != usersDao.save(username, password, mapping, notes, "active", accessKey, secureKey, "")) {
                System.out.println("User Register----------username:" + username);
                user = new CloudUser();
                user.put("username", username);
                user.put("accesskey", accessKey);
                user.put("securekey", secureKey);
            }

        }
        return user;
    }

    /**
     * Returns a user's name, keys, notes, creation time formatted as "yyyy-MM-dd HH:mm:ss", and
     * status, or returns null when the name is null or unknown.
     */
    public CloudUser getUserInfo(String username) {
        CloudUser user = null;
        Users u = null;
        if (null != username) {
            if (null != (u = usersDao.findUserByUsername(username))) {
                user = new CloudUser();
                user.put("username", u.getUserName());
                user.put("accesskey", u.getUserAccessKey());
                user.put("securekey", u.getUserSecureKey());
                user.put("notes", u.getUserNotes());
                user.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(u.getUserCreated()));
                user.put("status", u.getUserStatus());
            }
        }
        return user;
    }

    /**
     * Counts the links on a content row other than the given one, ignoring case; a null key counts
     * all links. Links "<b1><u1>k" and "<b1><u2>j" with key "<b1><u1>k" give 1. PutObject and
     * DeleteObject delete the shared file only when this returns 0.
     */
    public int calculateNumberofDDES_Links(Result result, String key) {

        NavigableMap<byte[], byte[]> familyMap = result.getFamilyMap(DDES_COL);
        // A result without the DDES family, such as an absent content row, counts as 0 links.
        if (familyMap == null) return 0;
        Set<Entry<byte[], byte[]>> entries = familyMap.entrySet();
        if (entries == null) return 0;
        Iterator<Entry<byte[], byte[]>> itrFamily = entries.iterator();
        if (itrFamily == null) return 0;
        int counter = 0;
        while (itrFamily.hasNext()) {
            Entry<byte[], byte[]> nextV = itrFamily.next();
            String ddesLink = Bytes.toString(nextV.getKey());
            // An empty qualifier ends the counting early and returns the count reached so far.
            if (ddesLink == null || ddesLink.length() < 1)
                return counter;
            else if (key == null) counter++;
            else if (!ddesLink.equalsIgnoreCase(key))
                counter++;
        }
        return counter;
    }

    /**
     * Counts the links on a content row at three levels and returns them under the
     * otherGlobalObjects, UserLevelObjects and BucketLevelObjects keys, all 0 when the family is
     * absent. For links "<b1><u1>k", "<b2><u1>j" and "<b1><u2>m" with bucket "b1" and owner "u1",
     * the counts are 3, 2 and 1.
     */
    public Map calculateNumberofDDES_Links(Result result, String bucketName, String owner) {

        NavigableMap<byte[], byte[]> familyMap = result.getFamilyMap(DDES_COL);
        HashMap<String, Long> returnResult = new HashMap<String, Long>();
        long numOtherGlobalObjects = 0;
        long userLevelobjects = 0;
        long bucketLevelobjects = 0;
        // The zero defaults are stored first, so every key is present even on the early returns.
        returnResult.put(otherGlobalObjects, numOtherGlobalObjects);
        returnResult.put(UserLevelObjects, userLevelobjects);
        returnResult.put(BucketLevelObjects, bucketLevelobjects);
        if (familyMap == null) return returnResult;
        Set<Entry<byte[], byte[]>> entries = familyMap.entrySet();
        if (entries == null) return returnResult;
        Iterator<Entry<byte[], byte[]>> itrFamily = entries.iterator();
        if (itrFamily == null) return returnResult;
        int counter = 0;
        while (itrFamily.hasNext()) {
            Entry<byte[], byte[]> nextV = itrFamily.next();
            String ddesLink = Bytes.toString(nextV.getKey());
            if (ddesLink == null || ddesLink.length() < 1)
                return returnResult;
            else numOtherGlobalObjects++;

            // Owner matching relies on links in the "<bucket><user>key" form that PutObject
            // writes, which always start with '<'.
            if (retrieveOwnerFromDDESLink(ddesLink).equalsIgnoreCase(owner)) {
                userLevelobjects++;
            }
            if (ddesLink.startsWith("<" + bucketName + ">" + "<" + owner + ">")//exact bucket only
            ) {
                bucketLevelobjects++;
            }
        }
        returnResult.put(otherGlobalObjects, numOtherGlobalObjects);
        returnResult.put(UserLevelObjects, userLevelobjects);
        returnResult.put(BucketLevelObjects, bucketLevelobjects);
        return returnResult;
    }

    /**
     * This method return the owner of a specific DDES object, taken from a link of the form
     * "&lt;bucket&gt;&lt;owner&gt;key".
     */
    public String retrieveOwnerFromDDESLink(String fullURL) {
        // Finds the first '>' and then the next "<...>" pair after it. For "<b1><u1>k" the first
        // '>' is at index 3, the '<' at 4 and the '>' at 7, so the result is substring(5, 7) =
        // "u1". A string without a leading '<', or without a second pair, returns null.
        if (!fullURL.startsWith("<")) {
            return null;
        } else {
            for (int i = 0; i < fullURL.length(); i++) {
                if (fullURL.charAt(i) == '>') {

                    int from = 0;
                    int end = 0;
                    for (int j = i + 1; j < fullURL.length(); j++) {
                        if (fullURL.charAt(j) == '<')
                            from = j + 1;
                        if (fullURL.charAt(j) == '>')
                            end = j;
                        if (from != 0 && end != 0) {
                            return fullURL.substring(from, end);
                        }
                    }
                }
            }
        }
        return null;
    }
}
