/*
 * Decides which stored objects to keep in a local disk cache and then copies them there.
 * Per-object hit counts come from the access logs, are merged with what is already cached, and are
 * ranked by GetObject hits. A 0/1 knapsack (object size against the cache space, score as the
 * objective) or a greedy top-hits pass marks objects with setToCacheObject. MigrateData then
 * downloads the marked objects into cachedFolderLoc and deletes every other file there. The static
 * cacheSpace field is set by the decision methods before the solver methods read it, so callers
 * run a decision method before any solver.
 */
package com.s3.cache;

import com.zenveza.log.GetDiskSize;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;
import com.garmevan.cloudstorage.server.logic.ctrl.GiantEngineS3;
import com.garmevan.cloudstorage.server.logic.entity.s3LogDAO;
import com.garmevan.cloudstorage.server.logic.entity.s3log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lpsolve.LpSolve;
import lpsolve.LpSolveException;

import net.sf.javailp.Linear;
import net.sf.javailp.OptType;
import net.sf.javailp.Problem;
import net.sf.javailp.Solver;
import net.sf.javailp.SolverFactory;
import net.sf.javailp.SolverFactoryLpSolve;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

public class ObjectCacheController {

	/**
	 * Size thresholds are in KB, like the sizes from retrieveObjectHitHashTable: file_1k is 1 KB
	 * and file_1M is 1024 KB.
	 */
	public static final double file_1k = 1;
	public static final double file_1M = 1024;
	public static final double file_10M = 1024 * 10;
	public static final double file_50M = 1024 * 50;
	public static final double file_100M = 1024 * 100;
	public static final double file_500M = 1024 * 500;
	/**
	 * Request price is per REQUEST_UNIT_SIZE requests, and transfer price is per
	 * DATA_TRANSFER_UNIT_SIZE KB. Only expectedEarningFunction reads these.
	 */
	public static final double PRICE_PER_REQUEST_UNIT = 0.004;
	public static final double REQUEST_UNIT_SIZE = 10000;

	public static final double PRICE_PER_DATA_TRANSFER_UNIT = 0.12;
	public static final double DATA_TRANSFER_UNIT_SIZE = 1024 * 1024; // 1GB in KB

	/**
	 * One shared Sigar instance serves both system probes below.
	 */
	public static Sigar sigar = new Sigar();

	/**
	 * Mutable shared capacity in KB. Both decision methods may overwrite it, and both linear
	 * solvers read it as the right-hand side of their space constraint.
	 */
	public static double cacheSpace = 1024 * 1024 * 2; // hard coded to 2GB (in KB)
	/**
	 * Comparisons use strict greater-than, so an object needs at least 2 hits to pass this
	 * threshold.
	 */
	public static double minimumMetadataHits = 1; // the lowest metadata hits for
									// cacheing
	public static double metadataCacheSpace = 1024; // space to cache metadata
	/**
	 * MigrateData writes into and prunes this folder. A non-debug run switches to
	 * serverCachedFolderLoc when this folder does not exist.
	 */
	public static String cachedFolderLoc = "E:/cacss/";
	public static String serverCachedFolderLoc = "/cacss/";
	/**
	 * Shared instance whose directAccessData streams object bytes during migration.
	 */
	public static GiantEngineS3 s3 = new GiantEngineS3();

	/**
	 * Returns the entries sorted by value with the highest first. The input table is not
	 * reordered.
	 */
	public static ArrayList sortValue(Hashtable<?, Integer> t) {

		// Transfer as List and sort it
		ArrayList<Map.Entry<?, Integer>> l = new ArrayList(t.entrySet());
		Collections.sort(l, new Comparator<Map.Entry<?, Integer>>() {

			public int compare(Map.Entry<?, Integer> o1,
					Map.Entry<?, Integer> o2) {
				return (o2.getValue()).compareTo(o1.getValue());
			}
		});

		return l;
	}

	/**
	 * Highest GetObject hit count comes first. This is the ranking both decision methods use, so
	 * the top maxToCal entries are the most fetched objects.
	 */
	public static ArrayList sortValueByObjectGetHits(
			Hashtable<?, ObjectMetadataCache> t) {

		// Transfer as List and sort it
		ArrayList<Map.Entry<?, ObjectMetadataCache>> l = new ArrayList(
				t.entrySet());
		Collections.sort(l,
				new Comparator<Map.Entry<?, ObjectMetadataCache>>() {

					public int compare(Map.Entry<?, ObjectMetadataCache> o1,
							Map.Entry<?, ObjectMetadataCache> o2) {
						return (o2.getValue().getGetObject_hits())
								.compareTo(o1.getValue().getGetObject_hits());
					}
				});
		return l;
	}

	/**
	 * Same as above, but ranks by total metadata hits (GetObject, GetObjectAcl and HeadObject).
	 */
	public static ArrayList sortValueByObjectMetaHits(
			Hashtable<?, ObjectMetadataCache> t) {

		// Transfer as List and sort it
		ArrayList<Map.Entry<?, ObjectMetadataCache>> l = new ArrayList(
				t.entrySet());
		Collections.sort(l,
				new Comparator<Map.Entry<?, ObjectMetadataCache>>() {
					@Override
					public int compare(Map.Entry<?, ObjectMetadataCache> o1,
							Map.Entry<?, ObjectMetadataCache> o2) {
						return (o2.getValue().getMetadataHits())
								.compareTo(o1.getValue().getMetadataHits());
					}
				});
		return l;
	}

	/**
	 * Returns Sigar's combined CPU fraction. On a SigarException it prints the trace and returns
	 * 0, which looks the same as an idle CPU.
	 */
	public static double getCPU_Percentage() {
		CpuPerc cpu = null;
		try {
			cpu = sigar.getCpuPerc();
			return cpu.getCombined();

		} catch (SigarException se) {
			se.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns Sigar's free-memory figure, or 0 if the probe throws.
	 */
	public static double getFreeRAM() {
		Mem mem = null;
		try {
			mem = sigar.getMem();
			return mem.getFree();

		} catch (SigarException se) {
			se.printStackTrace();
		}
		return 0;
	}

	public static double getNetworkPercentage() {
		return 0.0;
	}

	// builds per-object hit statistics from the logs of the given types
	public static Hashtable<String, ObjectMetadataCache> retrieveObjectHitHashTable(
			Date start, Date end, Integer max, String[] types) {
		// Fetches up to max logs of the given types between start and end, then folds them into
		// one entry per bucket|key.
		s3LogDAO logDao = new s3LogDAO();
		List<s3log> getObjectLogList = logDao.getLogsLimitByTime(start, end,
				max, types);

		Hashtable<String, ObjectMetadataCache> raw_getObjectHash = new Hashtable<String, ObjectMetadataCache>();
		for (s3log log : getObjectLogList) {

			// Expects logParam3 in the form bucket=...;key=.... With fewer than two parts,
			// afterSplit[1] throws ArrayIndexOutOfBoundsException.
			String[] afterSplit = log.getLogParam3().split(";");
			String bucketName = afterSplit[0].replaceFirst("bucket=", "");
			String objectKey = afterSplit[1].replaceFirst("key=", "");
			// The '|' separator forms the combined key used by every table in this class and by
			// GiantEngineS3.directFetchMetaResult.
			String key = bucketName + "|" + objectKey;

			// logAmount must be a decimal byte count, otherwise parseLong throws. For example,
			// 5120 bytes becomes 5.0 KB.
			double file_size = Long.parseLong(log.getLogAmount());
			file_size = file_size / 1024; // in KB
			// Read hits (GetObject, GetObjectAcl, HeadObject) add to metadataHits. Writes and
			// deletes add to Metadata_change_Hits. Any other type only updates the size.
			if (raw_getObjectHash.containsKey(key)) {
				// increase counter
				ObjectMetadataCache meta = raw_getObjectHash.get(key);

				if (log.getLogType().equalsIgnoreCase("GetObject")) {
					meta.setMetadataHits(meta.getMetadataHits() + 1);
					meta.setGetObject_hits(meta.getGetObject_hits() + 1);
				} else if (log.getLogType().equalsIgnoreCase("GetObjectAcl")) {
					meta.setMetadataHits(meta.getMetadataHits() + 1);
					meta.setGetAcl_hits(meta.getGetAcl_hits() + 1);
				} else if (log.getLogType().equalsIgnoreCase("DeleteObject")) {
					meta.setMetadata_change_Hits(meta.getMetadata_change_Hits() + 1);
					meta.setDeleteObject_hits(meta.getDeleteObject_hits()+1);
				} else if (log.getLogType().equalsIgnoreCase("PutObjectAcl")) {
					meta.setMetadata_change_Hits(meta.getMetadata_change_Hits() + 1);
					meta.setPutObjectAcl_hits(meta.getPutObjectAcl_hits()+1);
				} else if (log.getLogType().equalsIgnoreCase("PutObject")
						|| log.getLogType().equalsIgnoreCase("PostObject")) {
					meta.setMetadata_change_Hits(meta.getMetadata_change_Hits() + 1);
					meta.setPutObject_hits(meta.getPutObject_hits()+1);
				} else if (log.getLogType().equalsIgnoreCase("HeadObject")) {
					meta.setMetadataHits(meta.getMetadataHits() + 1);
					meta.setHeadObjectAcl_hits(meta.getHeadObjectAcl_hits()+1);
				}

				// update file size
				if (file_size > meta.getFileSize()) {
					meta.setFileSize(file_size);
				}
				raw_getObjectHash.put(key, meta);
			} else {
				// The first log of a key only creates the entry with its size. This block
				// increments no counter, so that log's type is not added to the hit counts here.
				ObjectMetadataCache meta = null;
				meta = new ObjectMetadataCache(bucketName, objectKey, file_size,
						0);
				raw_getObjectHash.put(key, meta);
			}
		}

		return raw_getObjectHash;

	}

	// the interface to the hit statistics APIs here
	public static ArrayList<Map.Entry<String, ObjectMetadataCache>> rankedObjectHitStats(
			Hashtable<String, ObjectMetadataCache> raw_objectHash) {

		// sort to show most hit object
		ArrayList<Map.Entry<String, ObjectMetadataCache>> hitObjectList = sortValueByObjectGetHits(raw_objectHash);
		// Wraps the GetObject-hit ranking for both decision methods.
		return hitObjectList;
	}

	// simple score function used as the LP objective coefficient
	public static double scoreFunction(ObjectMetadataCache meta) {
		double score = 0;

		double weight_a = 1;
		double weight_b = 1;
		double weight_c = 1.0 / 1024 / 1024;
		double improvement = 1;
		if (meta.getFileSize() <= file_1k) {
			improvement = 100;
		} else if (meta.getFileSize() <= file_1M) {
			improvement = 50;
		} else if (meta.getFileSize() <= file_10M) {
			improvement = 40;
		} else if (meta.getFileSize() <= file_50M) {
			improvement = 20;
		} else if (meta.getFileSize() <= file_100M) {
			improvement = 10;
		} else if (meta.getFileSize() <= file_500M) {
			improvement = 5;
		}
		double cost = costFunction(meta);

		// use responseTimeImprove as improvement, weighted by getObject_hits
		if (meta.getMetadataHits() > minimumMetadataHits) {
			 // Scores only objects with at least 2 metadata hits. The size is converted from KB to
			 // MB for GetDiskSize.responseTimeImprove, and the result is multiplied by GetObject
			 // hits and by 100, then truncated to an int. For example, 0.005 with 3 hits gives
			 // 1.5, which becomes 1. Objects below the threshold score 0.
			 score = GetDiskSize.responseTimeImprove(meta.getFileSize()/1024, meta.getGetObject_hits());
			 score = score * meta.getGetObject_hits();
			 score = score*100;
		} else {
			score = 0;
		}

		return (int) score;
	}

	/**
	 * Score is metadata hits minus the change cost. For example, 5 hits and 1 change give a cost
	 * of 10000*1/5 = 2000, so the score is -1995. Any change quickly makes an entry not worth
	 * caching.
	 */
	public static double scoreFunctionForMetadataHits(ObjectMetadataCache meta) {
		double score = 0;

		double weight_a = 1;
		double weight_b = 1;
		double weight_c = 1.0 / 1024 / 1024;
		double improvement = 1;
		double cost = costFunctionForMetadataHits(meta);

		score = weight_a * meta.getMetadataHits() - weight_b * cost;

		return score;
	}

	/**
	 * Cost is 10000 times the ratio of changes to reads. A read count of 0 is treated as 1, so 2
	 * changes and no reads cost 20000 instead of dividing by zero.
	 */
	public static double costFunctionForMetadataHits(ObjectMetadataCache meta) {
		double cost = 0;

		double weight_a = 10000;// not on file size, just how many changes it has
		double weight_b = 1000;
		double weight_c = 0.01;
		double weight_d = 0.01;
		double weight_e = 0.01;
		// objects with 0 hits are given a minimum metadata hits = 1
		double getMetaHits = 1;// default is 1
		double Metadata_change_Hits = 0;
		
		if (meta.getMetadataHits() > 0) {
			getMetaHits = meta.getMetadataHits();
		}
		
		if (meta.getMetadata_change_Hits() > 0) {
			Metadata_change_Hits = meta.getMetadata_change_Hits();
		}

		cost = weight_a * (Metadata_change_Hits / getMetaHits);

		return cost;
	}

	/**
	 * A stored copy (non-null location) adds 0.1 per KB, and changes add 1000 times changes per
	 * read. For example, a stored 2048 KB object with 4 reads and 1 change costs 204.8 + 250 =
	 * 454.8. An object not yet stored pays only the change term.
	 */
	public static double costFunction(ObjectMetadataCache meta) {
		double cost = 0;

		double weight_a = 0.1;
		double weight_b = 1000;
		double weight_c = 0.01;
		double weight_d = 0.01;
		double weight_e = 0.01;
		double getMetaHits = 1;// default is 1
		double Metadata_change_Hits = 0;
		if (meta.getMetadataHits() > 0) {
			getMetaHits = meta.getMetadataHits();
		}
		if (meta.getMetadata_change_Hits() > 0) {
			Metadata_change_Hits = meta.getMetadata_change_Hits();
		}

		double alreadyStored = 1;
		if (meta.getLocation() == null) {// not yet stored
			alreadyStored = 0;
		}

		cost = alreadyStored * weight_a * meta.getFileSize() + weight_b
				* (Metadata_change_Hits / getMetaHits);

		return cost;
	}

	/**
	 * Earning is request revenue plus transfer revenue. For example, 20000 metadata hits give
	 * 20000/10000*0.004 = 0.008. A 1024 KB object read 1024 times gives 1048576/1048576*0.12 =
	 * 0.12, for a total of 0.128.
	 */
	public static double expectedEarningFunction(ObjectMetadataCache meta) {
		double earning = 0;
		earning = meta.getMetadataHits() / REQUEST_UNIT_SIZE
				* PRICE_PER_REQUEST_UNIT + meta.getFileSize()
				* meta.getObject_hits / DATA_TRANSFER_UNIT_SIZE
				* PRICE_PER_DATA_TRANSFER_UNIT;
		return earning;
	}

	public static Hashtable<String, ObjectMetadataCache> cacheControllerDecisionMaking_ByTopHits(
			Hashtable<String, ObjectMetadataCache> newObjecthashtable,
			Hashtable<String, ObjectMetadataCache> existingHashTable, Date start,
			Date end, Integer max, int maxToCal, double totalCacheSpace) {

		// A totalCacheSpace of 0 keeps the current static cacheSpace. Any other value overwrites
		// it for later callers too.
		if (totalCacheSpace != 0) {
			cacheSpace = totalCacheSpace;
		}
		
		double occupiedSpace = 0;

		System.out.println("*******" + cachedFolderLoc + "**********cacheSpace:"
				+ cacheSpace + " ****************************");

		String[] types = { 
				"GetObject","HeadObject"
		 };

		// When the method reads the logs itself, only GetObject and HeadObject are counted, so
		// every change counter stays 0.
		if (newObjecthashtable == null) {//for testing, need to avoid transfer large data
			newObjecthashtable = retrieveObjectHitHashTable(start, end, max,
				types);
		}
		// retreiver existing cached files

		if (existingHashTable != null && existingHashTable.size() > 0) {
			// Copies the cached result, location and md5 from the previous round onto entries that
			// have fresh hits. Previously cached objects with no hits in this window are not in
			// the returned table.
			Enumeration<String> entryEnum = existingHashTable.keys();
			while (entryEnum.hasMoreElements()) {
				String key = entryEnum.nextElement();
				if (newObjecthashtable.containsKey(key) ) {
					// directly put existingHashtable into newhashtable if it
					// has new hit fetched
					ObjectMetadataCache existMeta = existingHashTable.get(key);
					ObjectMetadataCache newMeta = newObjecthashtable.get(key);
					if (existMeta.getCachedMetaResult() != null){
						newMeta.setCachedMetaResult(existMeta.getCachedMetaResult());
					}
					if (existMeta.getLocation() != null){
						newMeta.setLocation(existMeta.getLocation());
						newMeta.setMd5(existMeta.getMd5());
					}
					
					newObjecthashtable.put(key, newMeta);
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<Map.Entry<String, ObjectMetadataCache>> metaMapList = rankedObjectHitStats(newObjecthashtable);

		for (int i = 0; i < metaMapList.size(); i++) {
			ObjectMetadataCache cache = metaMapList.get(i).getValue();
			// A greedy pass in rank order. It stops at the first object that either fails the fit
			// test or has too few hits, so later smaller objects are never tried. For example,
			// with 100 KB of space and sizes 60, 50, 10, only the 60 KB object is marked. The test
			// is strict, so an exact fit is rejected.
			if(occupiedSpace + cache.getFileSize() < cacheSpace && cache.getObject_hits > minimumMetadataHits){
				
				cache.setToCacheObject(true);
				occupiedSpace = occupiedSpace+cache.getFileSize();
				newObjecthashtable.put(metaMapList.get(i).getKey(), cache);
			}else{
				break;
			}		
		}


		return newObjecthashtable;
	}

	/**
	 * Runs the same merge as the top-hits version but chooses objects with the native lp_solve
	 * knapsack. It returns every known object, with the chosen ones flagged.
	 */
	public static Hashtable<String, ObjectMetadataCache> cacheControllerDecisionMaking(
			Hashtable<String, ObjectMetadataCache> newObjecthashtable,
			Hashtable<String, ObjectMetadataCache> existingHashTable, Date start,
			Date end, Integer max, int maxToCal, double totalCacheSpace)
			throws ErrorCodeException, IOException, LpSolveException {

		boolean enableMetadataSolving = false;
		boolean debug = true;

		// With debug true, this block and the metadata check below are skipped. Then cacheSpace
		// comes only from the field or totalCacheSpace.
		if (!debug) {
			// to limit space
			if (new File(cachedFolderLoc).exists() == false) {
				cachedFolderLoc = serverCachedFolderLoc;
			}
			// getTotalSpace is in bytes, and dividing by 1024 gives KB to match the object sizes.
			// This is the partition's total size, not its free space.
			cacheSpace = new File(cachedFolderLoc).getTotalSpace() / 1024;
		}

		if (totalCacheSpace != 0) {
			cacheSpace = totalCacheSpace;
		}

		System.out.println("*******" + cachedFolderLoc + "**********cacheSpace:"
				+ cacheSpace + " ****************************");
		String[] types = {
				"GetObject","HeadObject"
				};

		if (newObjecthashtable == null) {//for testing, need to avoid transfer large data
			newObjecthashtable = retrieveObjectHitHashTable(start, end, max,
				types);
		}
		// retreiver existing cached files

		if (existingHashTable != null && existingHashTable.size() > 0) {
			Enumeration<String> entryEnum = existingHashTable.keys();
			while (entryEnum.hasMoreElements()) {
				String key = entryEnum.nextElement();
				if (newObjecthashtable.containsKey(key) ) {
					// directly put existingHashtable into newhashtable if it
					// has new hit fetched
					ObjectMetadataCache existMeta = existingHashTable.get(key);
					ObjectMetadataCache newMeta = newObjecthashtable.get(key);
					if (existMeta.getCachedMetaResult() != null){
						newMeta.setCachedMetaResult(existMeta.getCachedMetaResult());
					}
					if (existMeta.getLocation() != null){
						newMeta.setLocation(existMeta.getLocation());
						newMeta.setMd5(existMeta.getMd5());
					}
					
					newObjecthashtable.put(key, newMeta);
				}
			}
		}
		
		// A snapshot taken before solving, so objects beyond maxToCal are still returned, only
		// unselected. It holds the same ObjectMetadataCache instances as the new table.
		Hashtable<String, ObjectMetadataCache> allObjecthashtable = new Hashtable<String, ObjectMetadataCache>(newObjecthashtable);
		
		@SuppressWarnings("unchecked")
		ArrayList<Map.Entry<String, ObjectMetadataCache>> metaMapList = rankedObjectHitStats(newObjecthashtable);

		// drop objects whose metadata can no longer be fetched
		if (debug == false) {
			// Drops entries whose metadata row is missing or empty, so the solver only considers
			// objects that still exist.
			for (int i = 0; i < metaMapList.size(); i++) {
				String combinedkey = metaMapList.get(i).getKey();
				Result result = GiantEngineS3
						.directFetchMetaResult(combinedkey);
				if (result == null) {
					metaMapList.remove(i);
				} else {
					if (result.isEmpty()) {
						metaMapList.remove(i);
					}
				}
			}
		}

		// A maxToCal of 0 means all ranked objects. Larger values are clamped to the list size,
		// because the solver indexes the list up to maxToCal.
		if (maxToCal == 0) {
			maxToCal = metaMapList.size();
		}
		
		if (maxToCal > metaMapList.size()) {
			maxToCal = metaMapList.size();
		}

		// record the processing time
		Date timer1 = new Date();
		System.out.println("Time Start at:"+timer1+" ");	
		System.out.println("metaMapList.size()---:"+metaMapList.size());		

		// A null result means lp_solve failed or returned a non-optimal status. In that case the
		// empty table below leaves every object unselected.
		Hashtable<String, ObjectMetadataCache> finalReturn = linearSolveNativeObjectGets(
				metaMapList, maxToCal);
		// no plan from the solver: nothing is newly selected
		if (finalReturn == null)
			finalReturn = new Hashtable<String, ObjectMetadataCache>();
		
		// Writes the solver's entries back over the snapshot. Only keys already in the snapshot
		// are updated.
		Enumeration<String> keys = finalReturn.keys();
		while (keys.hasMoreElements()){
			String key = keys.nextElement();
			if(allObjecthashtable.containsKey(key)){
				allObjecthashtable.put(key, finalReturn.get(key));
			}
		}

		Date timer2 = new Date();
	
		double minutes = (timer2.getTime()-timer1.getTime())/(1000.0*60);
		System.out.println("Time Took:"+minutes+" minutes");
		System.out.println("allObjecthashtable Size:"+allObjecthashtable.size()+" ");
		return allObjecthashtable;
	}

	/**
	 * Solves max sum(score_k * x_k) subject to sum(size_k * x_k) <= cacheSpace, with each x_k
	 * being 0 or 1. It uses only the first maxToCal ranked entries, and maxToCal must not exceed
	 * the list size.
	 */
	public static Hashtable<String, ObjectMetadataCache> linearSolveNativeObjectGets(
			ArrayList<Map.Entry<String, ObjectMetadataCache>> metaMapList,
			int maxToCal) throws LpSolveException, FileNotFoundException {
		int ret = 0;

		// lp_solve columns are numbered from 1. Column k stands for metaMapList entry k-1, and
		// colno records this mapping for each row.
		int Ncol = maxToCal;
		LpSolve lp;
		int[] colno = new int[Ncol]; /* column number of variable in row */

		double[] row = new double[Ncol];
		// A handle of 0 means lp_solve could not create the model, and the method returns null.
		lp = LpSolve.makeLp(0, Ncol);
		if (lp.getLp() == 0) {
			ret = 1;
			return null;
		}

		for (int k = 1; k <= Ncol; k++) {
			lp.setColName(k, Integer.toString(k));
			// Integer columns bounded to 0..1: each object is cached whole or not at all, and a
			// value above zero is read as selected below.
			lp.setBounds(k, 0, 1);
			lp.setInt(k, true);
		}

		// the total file size of the selected objects must fit the cache space
		double totalFileSize = 0;
		if (ret == 0) {
			lp.setAddRowmode(true); /* makes building the model faster if it is done rows by row */

			// The row and colno arrays are reused: here for constraint coefficients, then for
			// objective coefficients, and finally to receive variable values.
			for (int row_k = 0; row_k < Ncol; row_k++) {
				colno[row_k] = row_k + 1;
				row[row_k] = metaMapList.get(row_k).getValue().getFileSize();
				totalFileSize = totalFileSize
						+ metaMapList.get(row_k).getValue().getFileSize();
			}

			System.out.println("going to finish condition 2....");
			System.out.println("totalFileSize:" + totalFileSize + "KB, "
					+ totalFileSize / 1024 + "MB");
			
			// This is the only constraint. The summed size of the chosen objects, in KB, must stay
			// within cacheSpace.
			lp.addConstraintex(Ncol, row, colno, LpSolve.LE, cacheSpace);
			System.out.println("adding condition 3....");

			lp.setAddRowmode(false); /*
									 * rowmode should be turned off again when
									 * done building the model
									 */

			// set the object function
			for (int row_k = 0; row_k < (Ncol); row_k++) {
				// Objective coefficients come from scoreFunction, so objects with fewer than 2
				// metadata hits add nothing and gain nothing by being chosen.
				colno[row_k] = row_k + 1;
				row[row_k] = scoreFunction(metaMapList.get(row_k).getValue());
			}
			System.out.println("going to finish condition 3....");
			/* set the objective in the LP */
			lp.setObjFnex(Ncol, row, colno);
		}

		/* set the object direction to maximize */
		lp.setMaxim();
		int maxloops = lp.getPresolveloops();
		System.out.println("Max Loops: " + maxloops);

		/* set verbose mode */
		lp.setVerbose(3);

		System.out.println("going to start solving....");

		long startTime = System.currentTimeMillis();

		// start solve the linear programming problems
		ret = lp.solve();

		// Timing covers only lp.solve, not the model building.
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		System.out.println("Problem solved ...");
		System.out.println("total Time:" + totalTime + ", Seconds:" + totalTime
				/ 1000.0);

		// Appends one CSV line (maxToCal, total size, cache space, seconds, list size) to the time
		// log. If the file cannot be opened, FileNotFoundException propagates before any result is
		// read.
		PrintWriter linearProgramingTimeLog = new PrintWriter(new FileOutputStream(
				new File("F:/LP_TimeLog"), true));

		linearProgramingTimeLog.append(maxToCal + "," + totalFileSize + ","
				+ cacheSpace + "," + totalTime / 1000.0 + "," + metaMapList.size()
				+ "\n");

		linearProgramingTimeLog.close();

		System.out.println("Return Value:" + ret);

		// lp_solve returns 0 only for an optimal solution. Every other status, including
		// suboptimal, is folded into 5 and handled as a failure.
		if (ret == 0)
			ret = 0;
		else
			ret = 5;

		System.out.println("Going to Printout....");
		if (ret == 0) {
			/* print objective function value */
			System.out.println("Objective value: " + lp.getObjective());

			/* variable values */
			lp.getVariables(row);

			// getVariables has filled row with the column values in column order, so row[j]
			// belongs to metaMapList entry j.
			int total_selected = 0;

			Hashtable<String, ObjectMetadataCache> finalReturn = new Hashtable<String, ObjectMetadataCache>();
			for (int j = 0; j < Ncol; j++) {
				// Bounded integer columns take 0 or 1, and any positive value counts as selected.
				if (row[j] > 0) {
					ObjectMetadataCache cache = metaMapList.get(j).getValue();
					cache.setToCacheObject(true);
					finalReturn.put(metaMapList.get(j).getKey(), cache);
					total_selected++;
				} else {
					// Unselected objects are still returned, but their existing toCacheObject flag
					// is not reset here.
					ObjectMetadataCache cache = metaMapList.get(j).getValue();
					finalReturn.put(metaMapList.get(j).getKey(), cache);
				}
			}

			System.out.println("Total Files:" + Ncol + ", in Cache:"
					+ total_selected);

			// Appends the same run summary plus the selected count to the result log.
			PrintWriter lpResultLog = new PrintWriter(new FileOutputStream(
					new File("F:/LP_ResultLog"), true));

			lpResultLog.append(maxToCal + "," + totalFileSize + "," + cacheSpace
					+ "," + totalTime / 1000.0 + "," + metaMapList.size() + "\n");
			lpResultLog.append("Total Files:" + Ncol + ", in Cache:" + total_selected
					+ "\n\n");
			lpResultLog.close();

			System.out.println("All Finished!!!");
			// Frees the native model before returning. The failure path frees it further down.
			lp.deleteLp();
			return finalReturn;
		} else {
			System.out.println("OTHER ERROR......" + ret);
		}

		/* delete the problem and free memory */
		if (lp.getLp() != 0)
			lp.deleteLp();

		return null;
	}

	/**
	 * Builds the same knapsack through JavaILP, using the combined keys as variable names, and
	 * returns its Result.
	 */
	public static net.sf.javailp.Result linearSolveObjectGets(
			ArrayList<Map.Entry<String, ObjectMetadataCache>> metaMapList,
			int maxToCal) {
		SolverFactory factory = new SolverFactoryLpSolve(); // use lp_solve
		factory.setParameter(Solver.VERBOSE, 0);
		factory.setParameter(Solver.TIMEOUT, 100); // set timeout to 100
													// seconds
		Problem problem = new Problem();

		Linear linear = new Linear();

		// Clamps maxToCal so the loops below stay inside the list.
		if (maxToCal > metaMapList.size()) {
			maxToCal = metaMapList.size();
		}

		// get the object function
		for (int i = 0; i < maxToCal; i++) {
			// Zero-size objects get no variable, so they are left out of the objective, the space
			// constraint and the bounds.
			if (metaMapList.get(i).getValue().getFileSize() > 0) {
				linear.add(scoreFunction(metaMapList.get(i).getValue()),
						metaMapList.get(i).getKey());
			}
		}
		problem.setObjective(linear, OptType.MAX);

		// get the order condition
		linear = new Linear();

		for (int i = 0; i < maxToCal; i++)
		{
			if (metaMapList.get(i).getValue().getFileSize() > 0) {
				linear.add(metaMapList.get(i).getValue().getFileSize(), metaMapList
						.get(i).getKey());
			}
		}

		// Space constraint in KB, against the shared cacheSpace.
		problem.add(linear, "<=", cacheSpace);

		// get the binding condition [0,1]
		for (int i = 0; i < maxToCal; i++)
		{
			// Bounds of 0 and 1 plus the Integer type make each variable a yes/no choice to cache
			// that object.
			if (metaMapList.get(i).getValue().getFileSize() > 0) {
				problem.setVarUpperBound(metaMapList.get(i).getKey(), 1);
				problem.setVarLowerBound(metaMapList.get(i).getKey(), 0);
				problem.setVarType(metaMapList.get(i).getKey(), Integer.class);
			}
		}

		// A fresh solver from the factory, with a 100-second timeout set above.
		Solver solver = factory.get(); // you should use this solver only once
										// for one problem
		net.sf.javailp.Result result = solver.solve(problem);

		return result;
	}

	/**
	 * Chooses which metadata entries to keep, maximising the summed scoreFunctionForMetadataHits
	 * over every entry in the list.
	 */
	public static net.sf.javailp.Result linearSolveObjectMetadataHits(
			ArrayList<Map.Entry<String, ObjectMetadataCache>> metaMapList) {
		SolverFactory factory = new SolverFactoryLpSolve(); // use lp_solve
		factory.setParameter(Solver.VERBOSE, 0);
		factory.setParameter(Solver.TIMEOUT, 100); // set timeout to 100
													// seconds
		Problem problem = new Problem();

		Linear linear = new Linear();

		// get the object function
		for (int i = 0; i < metaMapList.size(); i++) {
			linear.add(scoreFunctionForMetadataHits(metaMapList.get(i).getValue()),
					metaMapList.get(i).getKey());
		}
		problem.setObjective(linear, OptType.MAX);

		// every cached metadata entry counts as one unit of space
		linear = new Linear();

		for (int i = 0; i < metaMapList.size(); i++)
		{
			// With every weight equal to 1, the optimum keeps up to metadataCacheSpace entries
			// with the highest positive scores.
			double unit = 1;
			linear.add(unit, metaMapList.get(i).getKey());
		}

		// With the default of 1024, at most 1024 entries can be chosen.
		problem.add(linear, "<=", metadataCacheSpace);

		// get the binding condition [0,1]
		for (int i = 0; i < metaMapList.size(); i++)
		{
			problem.setVarUpperBound(metaMapList.get(i).getKey(), 1);
			problem.setVarLowerBound(metaMapList.get(i).getKey(), 0);
			problem.setVarType(metaMapList.get(i).getKey(), Integer.class);
		}

		Solver solver = factory.get(); // you should use this solver only once
										// for one problem
		net.sf.javailp.Result result = solver.solve(problem);

		return result;
	}

	// the migration/synchronisation threads implementations
	public static void MigrateData(
			Hashtable<String, ObjectMetadataCache> newHashTable)
			throws IOException, NoSuchAlgorithmException, ErrorCodeException {
		// Publishes the new table as GiantEngineS3's cached table before downloading, then walks
		// its keys.
		GiantEngineS3.setS3CachedHashtable(newHashTable);
		Enumeration<String> keyEnum = GiantEngineS3.getS3CachedHashtable()
				.keys();

		Set<String> putInFileSet = new HashSet<String>();

		// start to fill in files
		while (keyEnum.hasMoreElements()) {
			String hashKey = keyEnum.nextElement();

			// Objects whose metadata row is missing or empty are skipped and get no local file.
			Result result = GiantEngineS3.directFetchMetaResult(hashKey);

			if (result != null) {
				if (!result.isEmpty()) {
					ObjectMetadataCache meta = newHashTable.get(hashKey);
					String Etag = "";
					// Only objects flagged for caching that have a positive size are downloaded.
					if (meta.isToCache() && meta.getFileSize() > 0) {
						Etag = Bytes.toString(result.getValue(
								GiantEngineS3.PROP_COL, GiantEngineS3.FILEMD5));
						
						// Each copy gets a fresh random name. The location stored in the metadata
						// is what links the object to its file.
						UUID uuid = UUID.randomUUID();
						String fileName = uuid.toString();

						// check file existing
						File file = new File(cachedFolderLoc + fileName);
						// If the name is already taken, the existing file is reused rather than
						// downloaded again.
						if (file.exists()) {

							meta.setLocation(cachedFolderLoc + fileName);
							meta.setMd5(Etag);
							putInFileSet.add(fileName);

							System.out.println(hashKey + "*******exist File" + fileName + " "
									+ new Date().toString());
						} else {

							// download the file
							OutputStream os = null;

							// The stream is opened before the try, and the finally block closes it
							// even if the download throws.
							os = new FileOutputStream(file);
							String fileLoc = Bytes.toString(result.getValue(
									GiantEngineS3.PROP_COL, GiantEngineS3.LOCATION));
							try {
								s3.directAccessData(fileLoc, os, null);
								os.flush();
							} finally {
								os.close();
							}
							meta.setLocation(cachedFolderLoc + fileName);
							meta.setMd5(Etag);
							putInFileSet.add(fileName);
							System.out.println(hashKey
									+ "*******Create New File " + fileName + " "
									+ new Date().toString());
						}

						// Records the new location and md5 for this key in GiantEngineS3's cache.
						GiantEngineS3.setModifiedMetadataCache(hashKey, meta);

					}
						
				}
			}
		}

		// delete the cached files that are no longer selected
		File folder = new File(cachedFolderLoc);
		File[] allExistingFiles = folder.listFiles();
		if (allExistingFiles != null) {
			// Runs after every download, so this round's files are in putInFileSet. Any other file
			// in the folder, including copies from earlier rounds, is deleted.
			for (File file : allExistingFiles) {
				if (!putInFileSet.contains(file.getName())) {
					file.delete();
					System.out.println(file.getName() + " deleted!");
				}
			}
		}
	}

	public static void main(String args[]) throws IOException,
			NoSuchAlgorithmException, ErrorCodeException, ParseException,
			LpSolveException {
		Date start = new Date();
		String format = "dd/MM/yyyy";
		SimpleDateFormat utcFormat = new SimpleDateFormat(format);
		// A fixed start date in dd/MM/yyyy form. The call below passes no end date, a max of 0,
		// maxToCal 0 (all objects) and totalCacheSpace 0, which keeps the current cacheSpace.
		start = utcFormat.parse("01/06/2013");
		System.out.println(start);
		Hashtable<String, ObjectMetadataCache> arrayResult 
		= cacheControllerDecisionMaking(null,
				GiantEngineS3.getS3CachedHashtable(), start,
				null, 0, 0, 0);

		// Migration uses the whole returned table, so unselected objects have their files removed.
		MigrateData(arrayResult);
	}

}
