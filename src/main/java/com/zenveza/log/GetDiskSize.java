/*
 * Replays hourly file-access logs to compare simulated response times for serving everything from
 * disk, everything from cache, or a mix. StatsSummary turns one log into a table of per-file
 * metadata keyed by file name. main reads each hour together with the hour after it and lets
 * ObjectCacheController choose which objects to cache within a space budget. simulateResult then
 * prices the next hour's requests with the two piecewise linear models HDFSReponseTime and
 * CacheReponseTime. One CSV row per hour is appended to each of three result files, and the cache
 * choice (globalFiles) is carried from hour to hour.
 */
package com.zenveza.log;

import com.s3.cache.ObjectCacheController;
import com.s3.cache.ObjectMetadataCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import lpsolve.LpSolveException;

/**
 * All members are static; the only state shared between calls is the globalFiles table that main
 * passes through the controller and simulateResult.
 */
public class GetDiskSize {

	public static String fileStorageFolder = "E:/wiki/";

	/**
	 * Copies the table's entries into a list and sorts them by GetObject hit count, highest first;
	 * the table itself is not reordered.
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList sortValueByObjectGetHits(Hashtable<?, ObjectMetadataCache> t) {
		ArrayList l = new ArrayList(t.entrySet());
		Collections.sort(l, new Comparator() {
			@SuppressWarnings("unchecked")
			public int compare(Object o1, Object o2) {
				ObjectMetadataCache v1 = ((Map.Entry<String, ObjectMetadataCache>) o1).getValue();
				ObjectMetadataCache v2 = ((Map.Entry<String, ObjectMetadataCache>) o2).getValue();
				// Comparing v2 to v1, rather than v1 to v2, is what makes the order descending.
				return (v2.getGetObject_hits().compareTo(v1.getGetObject_hits()));
			}
		});
		return l;
	}

	/**
	 * Parses one log whose lines read "File:name accesses size", separated by single spaces, into
	 * a table keyed by name with the "File:" prefix removed; prints totals to standard output.
	 */
	@SuppressWarnings("rawtypes")
	public static Hashtable StatsSummary(String logFileName) throws NumberFormatException, IOException {
		// Create a hashtable to keep the metadata
		Hashtable<String, ObjectMetadataCache> allFiles = new Hashtable<String, ObjectMetadataCache>();
		String fileLogLoc = "C:/QQDownload/raw/filecounts-20130701-";
		double totalFileSizeMB = 0;
		int counter = 0;
		int totalFiles = 0;
		int uniqueCounter = 0;
		// A missing log returns null rather than throwing, and main relies on this to skip hours
		// whose next log does not exist.
		if (!new File(logFileName).exists()) {
			return null;
		}

		BufferedReader in = new BufferedReader(new FileReader(logFileName));
		double localCounter = 0;
		double sum_access=0;
		// Opening the writer this way truncates the file, so after each call it holds only the
		// rows of the log most recently parsed.
		PrintWriter out3D = new PrintWriter("F:/3Dlog");
		while (in.ready()) {
			String s = in.readLine();
			// A line with fewer than three space-separated fields throws
			// ArrayIndexOutOfBoundsException, and a non-numeric count or size throws
			// NumberFormatException, which ends the whole run.
			int totalAccess = Integer.parseInt(s.split(" ")[1]);
			sum_access+=totalAccess;
			// The size field is split per access and then divided by 1024: a size of 4194304 with
			// 2 accesses is stored as 2048.
			double FileSize = Double.parseDouble(s.split(" ")[2]) / totalAccess;
			FileSize = FileSize / 1024;
			String fileName = s.split(" ")[0].replaceFirst("File:", "");
			// Only the first line for a name is kept; later duplicates still raise counter and
			// localCounter but do not change the stored size or hits.
			if (allFiles.containsKey(fileName) == false) {
				ObjectMetadataCache cache = new ObjectMetadataCache("", fileName, FileSize, totalAccess);
				cache.setMetadataHits(totalAccess);
				cache.setGetObject_hits(totalAccess);
				allFiles.put(fileName, cache);
				totalFileSizeMB = totalFileSizeMB + FileSize;
				totalFiles++;
				// Each row holds a running index, the access count, and the per-access size before
				// the division by 1024.
				out3D.println(totalFiles + " " + totalAccess + " " + FileSize * 1024);
			}

			counter++;
			localCounter++;
		}
		in.close();
		out3D.close();
		System.out.println("sum_access:"+sum_access);
		System.out.println("localCounter:"+localCounter);
		System.out.println("Mean Access:"+sum_access/localCounter);
		System.out.println("Counter:" + counter);
		System.out.println("Total Counter:" + counter);
		System.out.println("Total Files:" + totalFiles);
		System.out.println("totalFileSizeMB:" + totalFileSizeMB + "MB");
		return allFiles;
	}

	/**
	 * Returns the entries sorted by hit count in descending order, as built by
	 * sortValueByObjectGetHits.
	 */
	public static ArrayList toArrayList(Hashtable<String, ObjectMetadataCache> allFiles) {
		ArrayList<ObjectMetadataCache> listFiles = sortValueByObjectGetHits(allFiles);
		return listFiles;
	}

	/*************************************************************************************************************************************
	 * 
	 * Response time models, linear in the number of concurrent requests per file size band
	 * 
	 **************************************************************************************************************************************/
	public static double HDFSReponseTime(double fileSizeMB, double concurrentNum) {
		// Each size band, in MB, has its own slope and intercept, and concurrentNum is multiplied
		// by the slope. For 0.5 MB and 100 requests: 0.002026*100+0.04558 = 0.24818.
		if (fileSizeMB <= 1.0 / 1024.0) {
			double p1 = 0.001577;
			double p2 = 0.03368;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB <= 1.0) {
			double p1 = 0.002026;
			double p2 = 4.558e-02;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB > 1.0 && fileSizeMB <= 5.0) {
			double p1 = 0.004748;
			double p2 = 0.1102;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB > 5.0 && fileSizeMB <= 10) {
			double p1 = 0.005223;
			double p2 = 0.2347;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB < 50.0) {
			double p1 = 0.02916;
			double p2 = 0.3941;
			return (p1 * concurrentNum + p2);
		}

		// Sizes of 50 MB or more, and NaN, which fails every comparison, fall through to here and
		// add no time.
		System.out.println("-----fileSizeMB-ERROR---------------");
		return 0;
	}

	/**
	 * Difference between the disk and cache models; for 0.5 MB and 100 requests this is
	 * 0.24818-0.10234 = 0.14584.
	 */
	public static double responseTimeImprove(double fileSizeMB, double concurrentNum) {
		return (HDFSReponseTime(fileSizeMB, concurrentNum) - CacheReponseTime(fileSizeMB, concurrentNum));
	}

	public static double CacheReponseTime(double fileSizeMB, double concurrentNum) {
		// Uses the same bands as HDFSReponseTime with different coefficients. For 0.5 MB and 100
		// requests: 0.0007463*100+0.02771 = 0.10234.
		if (fileSizeMB <= 1.0 / 1024.0) {
			double p1 = 7.993e-05;
			double p2 = 1.808e-03;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB <= 1.0) {
			double p1 = 0.0007463;
			double p2 = 2.771e-02;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB > 1.0 && fileSizeMB <= 5.0) {
			double p1 = 0.002451;
			double p2 = 0.1403;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB > 5.0 && fileSizeMB <= 10) {
			double p1 = 0.001894;
			double p2 = 3.33e-01;
			return (p1 * concurrentNum + p2);
		} else if (fileSizeMB < 50.0) {
			double p1 = 0.01624;
			double p2 = 1.113;
			return (p1 * concurrentNum + p2);
		}

		System.out.println("-----fileSizeMB-ERROR---------------");
		return 0;
	}



	/*************************************************************************************************************************************
	 * 
	 * Cache Simulation Code
	 * 
	 * 
	 * @throws IOException
	 * @throws NumberFormatException
	 * @throws LpSolveException
	 **************************************************************************************************************************************/


	public static void CacheRun(Hashtable<String, ObjectMetadataCache> allFiles) throws NumberFormatException,
			IOException, LpSolveException {
		toArrayList(allFiles);
	}

	/*************************************************************************************************************************************
	 * 
	 * Simulation of the next period: selector 0 serves everything from disk, 1 everything from cache,
	 * any other value serves cached objects from cache and the rest from disk
	 * 
	 **************************************************************************************************************************************/
	public static Map<String, Double> simulateResult(Hashtable<String, ObjectMetadataCache> nextObjectHits,
			Hashtable<String, ObjectMetadataCache> globalFiles, int selector) {
		// Plain counters; diskHit and memHit count objects, while phy_diskHit and phy_memHit count
		// requests.
		double totalResponseTime = 0;
		double diskHit = 0;
		double memHit = 0;
		double phy_diskHit = 0;
		double phy_memHit = 0;
		double totalFileSize = 0;
		double totalFileNumber = 0;
		double accuracy_all = 0;
		double accuracy_hit = 0;
		// Accuracy counts the objects marked for caching (accuracy_all) and how many of them are
		// actually requested in the next period (accuracy_hit).
		Enumeration<String> globalkeys = globalFiles.keys();
		while (globalkeys.hasMoreElements()) {
			String key = globalkeys.nextElement();
			if (globalFiles.get(key).isToCache()) {
				accuracy_all++;
				if (nextObjectHits.containsKey(key))
					accuracy_hit++;
			}
		}
		Enumeration<String> keys = nextObjectHits.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			totalFileNumber++;
			ObjectMetadataCache cache = nextObjectHits.get(key);
			totalFileSize += cache.getFileSize();
			// The stored size was already divided by 1024 in StatsSummary; dividing again gives
			// the unit the models expect, so a stored 2048 becomes 2.0 and lands in the (1, 5]
			// band.
			double fileSize = cache.getFileSize() / 1024;
			/*
			 * Just in case cache.isToCache() is always false, we iterate
			 * globalFiles to find out whether it is already in cache
			 */
			if (globalFiles.containsKey(key) && globalFiles.get(key).isToCache()) {
				// This changes the next-period object itself, and the flag is only ever set to
				// true, so later simulateResult calls on the same table see it already set.
				cache.setToCacheObject(true);
			}
			if (fileSize > 1)
				System.out.println(">1:" + fileSize);
			// Selector 0 always takes the disk branch and selector 1 always the cache branch; any
			// other value takes the disk branch only for objects not marked for caching.
			if (selector != 1 && (cache.isToCache() != true || selector == 0)) {
				// In both disk branches the hit count is used as the concurrency and as the
				// multiplier: 100 hits at 0.5 MB add 100*0.24818 = 24.818, against 10.234 on the
				// cache branch.
				if (selector == 0) {
					// pure disk, every object is served from disk
					totalResponseTime += cache.getGetObject_hits() * HDFSReponseTime(fileSize, cache.getGetObject_hits());
					diskHit++;
					phy_diskHit+=cache.getGetObject_hits();
				} else {
					// mixed, an object that is not cached is served from disk
					totalResponseTime += cache.getGetObject_hits() * HDFSReponseTime(fileSize, cache.getGetObject_hits());
					diskHit++;
					phy_diskHit+=cache.getGetObject_hits();
				}
			} else {
				totalResponseTime += cache.getGetObject_hits() * CacheReponseTime(fileSize, cache.getGetObject_hits());
				memHit++;
				phy_memHit+=cache.getGetObject_hits();
			}
		}
		System.out.println("totalResponseTime:" + totalResponseTime + ", diskHit:" + diskHit + ",memHit:" + memHit
				+ ",accuracy_all:" + accuracy_all + ", accuracy_hit:" + accuracy_hit + ", accuracy percentage:"
				+ accuracy_hit / accuracy_all);
		// Each value is boxed as a Double; main looks these keys up by exact spelling, so a
		// renamed key must be renamed there as well, or unboxing the missing value throws
		// NullPointerException.
		Map<String, Double> returnMap = new HashMap<String, Double>();
		returnMap.put("diskHit", diskHit);
		returnMap.put("memHit", memHit);
		returnMap.put("totalResponseTime", totalResponseTime);
		returnMap.put("totalFileNumber", totalFileNumber);
		returnMap.put("totalFileSize", totalFileSize);
		returnMap.put("totalResponseTime", totalResponseTime);
		returnMap.put("phy_diskHit", phy_diskHit);
		returnMap.put("phy_memHit", phy_memHit);
		returnMap.put("accuracy_all", accuracy_all);
		returnMap.put("accuracy_hit", accuracy_hit);
		// If no object is marked for caching, this is 0/0 and stores NaN instead of throwing.
		returnMap.put("accuracy_percenrage", accuracy_hit/accuracy_all);
		return returnMap;
	}

	/**
	 * Joins the items with commas and ends the result with a newline; an empty list gives just
	 * "\n".
	 */
	public static String arrayToStringSplit(ArrayList<String> array ) {
		String returnString = "";
		for(int i=0;i<array.size();i++) {
			if(i!=0) {
				returnString = returnString+","+ array.get(i);
			} else {
				returnString= returnString +array.get(i);
			}
		}
		return returnString+"\n";
	}
	/**
	 * Returns the same list it was given, so the calls in main can reassign it in turn.
	 */
	public static ArrayList<String> addToStringArray(ArrayList<String> array, double item) {
		array.add(Double.toString(item));
		return array;
	}
	public static ArrayList<String> addToStringArray(ArrayList<String> array, String item) {
		array.add(item);
		return array;
	}
	/*************************************************************************************************************************************
	 * 
	 * MainCaching Code
	 * 
	 * @throws LpSolveException
	 **************************************************************************************************************************************/
	public static void main(String[] args) throws IOException, NumberFormatException, LpSolveException, Exception {
		Hashtable<String, ObjectMetadataCache> globalFiles = new Hashtable<String, ObjectMetadataCache>();
		String fileLogLoc = "";
		String folderName="top";
		String outputFolderName = "F:/cacss/";
		double totalCacheSpace=0;
		
		// Append mode keeps earlier runs, so the header line below is written again at the start
		// of every run.
		PrintWriter performanceLog_mix = new PrintWriter(new FileOutputStream(new File(outputFolderName+folderName+"/mix"), true));
		PrintWriter performanceLog_puredisk = new PrintWriter(new FileOutputStream(new File(outputFolderName+folderName+"/puredisk"), true));
		PrintWriter performanceLog_purecache = new PrintWriter(new FileOutputStream(new File(outputFolderName+folderName+"/purecache"), true));
		String titles= "Total Reponse Time, Total Files, DiskHits, CacheHits, Total FileSize(KB), Cache Space(KB),phy_diskHit,phy_memHit, accuracy_hit,accuracy_all, accuracy percentage, LogFileName,TimeTaken";
		
		

		performanceLog_mix.append(titles+"\n");
		performanceLog_puredisk.append(titles+"\n");
		performanceLog_purecache.append(titles+"\n");
		// si takes the values 0, 2, ..., 16, giving nine budgets from 1024*2^0 = 1024 up to
		// 1024*2^16 = 67108864.
		for(int si=0;si<=16;si+=2) {
			totalCacheSpace=1024*Math.pow(2, si);
			System.out.println("total-----------------"+totalCacheSpace);
		for(int k=1;k<=10;k++) {
			String common = "F:/cacss/raw/filecounts-201307";
			// Single-digit values of k are zero-padded to two digits, so k=3 gives "03".
			if(k<=9)
				fileLogLoc = common+"0"+k+"-";
			else
				fileLogLoc = common+k+"-";
			Hashtable<String, ObjectMetadataCache> nextObjectHits= null;
			// Hour i is simulated using hour i+1 as the next period; for i=23 that is hour 24,
			// which is used only if such a file exists.
			for(int i=0;i<=23;i+=1) {
				
				String fileLog = fileLogLoc+i;
				String fileLog_next = fileLogLoc+(i+1);
				// The next log is parsed first, so that the current one is read and decided on
				// only when there is a period to test against.
				nextObjectHits = StatsSummary(fileLog_next); 
				if(nextObjectHits!=null)  {
					Hashtable<String, ObjectMetadataCache> allFiles = StatsSummary(fileLog);
					
					Date timer1 = new Date();
					if(folderName.equalsIgnoreCase("top")) {
						// globalFiles is declared outside every loop and replaced here by the
						// controller's return, so the previous decision is passed into the next
						// hour, day and budget.
						globalFiles = ObjectCacheController.cacheControllerDecisionMaking_ByTopHits(allFiles, globalFiles, null, null,null,0,totalCacheSpace);
					}
					else {
						globalFiles = ObjectCacheController.cacheControllerDecisionMaking(allFiles, globalFiles, null, null,null,0,totalCacheSpace);
					}
					Date timer2 = new Date();
					// Measures only the controller's decision time, in seconds.
					double seconds = (double)(timer2.getTime()-timer1.getTime())/1000;
					
					/**
					 * put result into Map "returnResults", including following values "totalResponseTime", "diskHit","memHit", according to different selectors.
					 */
				
					Map<String, Double> returnResults = simulateResult(nextObjectHits, globalFiles, 0);
					// All three runs use the same cache decision and next-period table, differing
					// only in selector.
					Map<String, Double> returnResults2 = simulateResult(nextObjectHits, globalFiles, 1);
					Map<String, Double> returnResults3 = simulateResult(nextObjectHits, globalFiles, 3);
					
					
					ArrayList<String> mixList = new ArrayList<String>();
					ArrayList<String> purecacheList = new ArrayList<String>();
					ArrayList<String> purediskList = new ArrayList<String>();
					
					
					// The order of these appends must match the titles header: response time,
					// files, disk hits, cache hits, size, space, physical hits, accuracy values,
					// log name, time.
					mixList=addToStringArray(mixList,returnResults3.get("totalResponseTime"));
					
					purecacheList=addToStringArray(purecacheList,returnResults2.get("totalResponseTime"));
					purediskList=addToStringArray(purediskList,returnResults.get("totalResponseTime"));
					
					
					mixList=addToStringArray(mixList,returnResults3.get("totalFileNumber"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("totalFileNumber"));
					purediskList=addToStringArray(purediskList,returnResults.get("totalFileNumber"));
					
					
					mixList=addToStringArray(mixList,returnResults3.get("diskHit"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("diskHit"));
					purediskList=addToStringArray(purediskList,returnResults.get("diskHit"));
					
					
					mixList=addToStringArray(mixList,returnResults3.get("memHit"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("memHit"));
					purediskList=addToStringArray(purediskList,returnResults.get("memHit"));
					
					mixList=addToStringArray(mixList,returnResults3.get("totalFileSize"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("totalFileSize"));
					purediskList=addToStringArray(purediskList,returnResults.get("totalFileSize"));
					
					
					mixList=addToStringArray(mixList,totalCacheSpace);
					purecacheList=addToStringArray(purecacheList,totalCacheSpace);
					purediskList=addToStringArray(purediskList,totalCacheSpace);
					
					mixList=addToStringArray(mixList,returnResults3.get("phy_diskHit"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("phy_diskHit"));
					purediskList=addToStringArray(purediskList,returnResults.get("phy_diskHit"));
					
					mixList=addToStringArray(mixList,returnResults3.get("phy_memHit"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("phy_memHit"));
					purediskList=addToStringArray(purediskList,returnResults.get("phy_memHit"));
					
					
					mixList=addToStringArray(mixList,returnResults3.get("accuracy_hit"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("accuracy_hit"));
					purediskList=addToStringArray(purediskList,returnResults.get("accuracy_hit"));
					
					mixList=addToStringArray(mixList,returnResults3.get("accuracy_all"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("accuracy_all"));
					purediskList=addToStringArray(purediskList,returnResults.get("accuracy_all"));
					
					mixList=addToStringArray(mixList,returnResults3.get("accuracy_percenrage"));
					purecacheList=addToStringArray(purecacheList,returnResults2.get("accuracy_percenrage"));
					purediskList=addToStringArray(purediskList,returnResults.get("accuracy_percenrage"));
					
					mixList=addToStringArray(mixList,fileLog);
					purecacheList=addToStringArray(purecacheList,fileLog);
					purediskList=addToStringArray(purediskList,fileLog);
					
					
					mixList=addToStringArray(mixList,seconds);
					purecacheList=addToStringArray(purecacheList,seconds);
					purediskList=addToStringArray(purediskList,seconds);
					
					
					// Each list becomes one CSV row; flushing after every hour keeps the rows
					// already written if a later log makes the run fail.
					performanceLog_mix.append(arrayToStringSplit(mixList));
					performanceLog_puredisk.append(arrayToStringSplit(purediskList));
					performanceLog_purecache.append(arrayToStringSplit(purecacheList));
					
					
					performanceLog_mix.flush(); //write back to hard-disk
					performanceLog_puredisk.flush();
					performanceLog_purecache.flush();
				}
			}

		}
		}
		// Closed only after every budget, day and hour has been processed.
		performanceLog_mix.close();
		performanceLog_puredisk.close();
		performanceLog_purecache.close();
	}
}
