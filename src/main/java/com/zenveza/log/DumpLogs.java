/*
 * Replays hourly access-count logs to compare three storage strategies: every request served from
 * disk, every request served from cache, and a mix where only objects the cache controller picks
 * are cached. For each cache size, day and hour, main parses an hour's log with StatsSummary and
 * passes it to ObjectCacheController to update the shared globalFiles table of decisions. It then
 * scores the next hour's requests against those decisions with simulateResult. Response times come
 * from the piecewise linear models HDFSReponseTime and CacheReponseTime. One CSV row per strategy
 * is appended to the mix, puredisk and purecache output files.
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

public class DumpLogs {
	public static String fileStorageFolder = "E:/wiki/";
	
	/**
	 * Sort the entries by objectGetHits (decreasing order)
	 * @param t
	 * @return sorted list of entries
	 */
	public static ArrayList sortValueByObjectGetHits(Hashtable<?, ObjectMetadataCache> t){
        //Transform the Hashtable to list
        ArrayList<Map.Entry<?, ObjectMetadataCache>> l = new ArrayList(t.entrySet());
        // The order is by descending getGetObject_hits. A null value or a null hit count throws
        // here.
        Collections.sort(l, new Comparator<Map.Entry<?, ObjectMetadataCache>>(){
            public int compare(Map.Entry<?, ObjectMetadataCache> o1, Map.Entry<?, ObjectMetadataCache> o2) {
            	
            	//Descending order
            	return (o2.getValue().getGetObject_hits()).compareTo(o1.getValue().getGetObject_hits());
            }
        });
        // The list holds Map.Entry objects, not bare values, so callers reach each
        // ObjectMetadataCache through getValue().
        return l;
    }
	
	/**
	 * @param logFileName
	 * @return Hashtable allFiles (fileName - objectMetadataCache), or null if the log file does not exist
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public static Hashtable StatsSummary(String logFileName) throws NumberFormatException, IOException{

		// Keyed by file name with the "File:" prefix removed; only the first line seen for a name
		// is stored.
		Hashtable<String, ObjectMetadataCache> allFiles = new Hashtable<String, ObjectMetadataCache>();
		
		String fileLogLoc = "C:/QQDownload/raw/filecounts-20130701-";
		
		// totalFileSizeMB and totalFiles count only first occurrences, while counter, localCounter
		// and sum_access count every line, duplicates included.
		double totalFileSizeMB = 0;
		int counter = 0;	//Total lines
		int totalFiles = 0;	// Unique files
		int uniqueCounter = 0;
		
		// Returning here, before any reader or writer is opened, means a missing log leaves
		// F:/3Dlog untouched; main relies on the null to skip an hour.
		if(!(new File(logFileName)).exists())
			return null;
		
		BufferedReader in = new BufferedReader(new FileReader(logFileName));
		double localCounter = 0;
		double sum_access = 0;
		
		// Opening a PrintWriter on a path truncates it, so each call replaces the 3Dlog written by
		// the previous call.
		PrintWriter out3D = new PrintWriter("F:/3Dlog");
		
		while(in.ready()){
			String s = in.readLine();
			// Each line must have at least three space-separated fields, name then count then
			// size; fewer fields throw ArrayIndexOutOfBoundsException and a non-numeric field
			// throws NumberFormatException.
			int totalAccess = Integer.parseInt(s.split(" ")[1]);
			sum_access += totalAccess;
			// Size per access, then divided by 1024: "File:Foo.jpg 4 8192" gives 8192 / 4 / 1024 =
			// 2.0. A count of 0 gives an infinite or NaN size, not an exception, because the
			// division is in double.
			double FileSize = Double.parseDouble(s.split(" ")[2]) / totalAccess;
			FileSize = FileSize / 1024;
			
			String fileName = s.split(" ")[0].replaceFirst("File:", "");
			
			// A repeated name keeps its first count and size; later lines only add to sum_access
			// and the line counters.
			if(!allFiles.containsKey(fileName)){
				ObjectMetadataCache cache = new ObjectMetadataCache("", fileName, FileSize, totalAccess);
				cache.setMetadataHits(totalAccess);
				cache.setGetObject_hits(totalAccess);
				
				allFiles.put(fileName,cache);							
				
				totalFileSizeMB += FileSize;
				totalFiles ++;
				// Written as index, count and FileSize*1024, so the example line above gives "1 4
				// 2048.0".
				out3D.println(totalFiles + " " + totalAccess + " " + FileSize*1024);
				
			}
			counter++;
			localCounter ++;
		}
		
		in.close();
		out3D.close();
		
		System.out.println("sum_access:" + sum_access);
		System.out.println("localCounter:" + localCounter);
		// An empty log gives 0 / 0, which prints NaN.
		System.out.println("Mean Access:" + sum_access / localCounter);
		System.out.println("Counter:" + counter);
		System.out.println("Total Counter:" + counter);
		System.out.println("Total Files:" + totalFiles);
		System.out.println("totalFileSizeMB:" + totalFileSizeMB + "MB");
		
	return allFiles;
	}
	
	/**
	 * Returns the entries of allFiles sorted by descending getGetObject_hits; allFiles itself is
	 * not reordered.
	 */
	public static ArrayList toArrayList(Hashtable<String, ObjectMetadataCache> allFiles){
		
		ArrayList<ObjectMetadataCache> listFiles = sortValueByObjectGetHits(allFiles);
		
		return listFiles;

	}

	// Fitted linear model p1 * x + p2 per file size range
	public static double HDFSReponseTime(double fileSizeMB, double concurrentNum){
	// Sizes fall into bands: up to 1/1024, up to 1, over 1 to 5, over 5 to 10, and over 10 but
	// under 50. For 3 and 100 the result is 0.004748 * 100 + 0.1102 = 0.585.
	if (fileSizeMB <= 1.0/1024){
		double p1 = 0.001577;
		double p2 = 0.03368;

		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB <= 1){
		double p1 = 0.002026;
		double p2 = 0.04558;
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB > 1 && fileSizeMB <= 5){
		double p1 = 4.748e-03;
		double p2 = 1.102e-01;
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB > 5 && fileSizeMB <= 10){
		double p1 = 5.223e-03;
		double p2 = 2.347e-01;
		return p1 * concurrentNum + p2;

	}
	else if(fileSizeMB < 50){
		double p1 = 0.02916;
		double p2 = 0.3941;
		return p1 * concurrentNum + p2;
		
	}else {
		// Reached for 50 or more, and also for NaN because every comparison above is false; the
		// model then reports 0.
		System.out.println("-----fileSizeMB-ERROR---------------");
		return 0;
		
	}
	
	
	}


	/**
	 * Positive when the cache model is faster: for 3 and 100 it is 0.585 - 0.3854 = 0.1996. For
	 * sizes of 50 or more both models return 0, so the difference is 0.
	 */
	public static double responseTimeImprove(double fileSizeMB, double concurrentNum){
		return HDFSReponseTime(fileSizeMB,concurrentNum) - CacheReponseTime(fileSizeMB,concurrentNum);
	}
	
	
	// Fitted linear model p1 * x + p2 per file size range
	public static double CacheReponseTime(double fileSizeMB, double concurrentNum){
	// Uses the same band boundaries as HDFSReponseTime, so responseTimeImprove always compares
	// coefficients from the same size band. For 3 and 100 the result is 0.002451 * 100 + 0.1403 =
	// 0.3854.
	if (fileSizeMB <= 1.0/1024){
		double p1 = 7.993e-05;
		double p2 = 0.001808;
		
 
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB <= 1){
		double p1 = 0.0007463;
		double p2 = 0.02771;
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB > 1 && fileSizeMB <= 5){
		double p1 = 0.002451;
		double p2 = 0.1403;
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB > 5 && fileSizeMB <= 10){
		double p1 = 0.001894;
		double p2 = 0.333;
		return p1 * concurrentNum + p2;
	}
	else if(fileSizeMB < 50){
		double p1 = 0.01624;
		double p2 = 1.113;
		return p1 * concurrentNum + p2;
		
	}else {
		System.out.println("-----fileSizeMB-ERROR---------------");
		return 0;
		
	}
	}
		
	public static void CacheRun(Hashtable<String, ObjectMetadataCache> allFiles) throws NumberFormatException, IOException, LpSolveException{
		DumpLogs.toArrayList(allFiles);
	}
	
    /**
     * Scores the next hour's requests against the current decisions in globalFiles. selector 0
     * charges every object at disk cost and 1 charges every object at cache cost. Any other value
     * charges cache cost only for entries whose isToCache() is true. Results go into a map keyed
     * by fixed strings.
     */
    public static Map<String, Double> simulateResult(
                                                Hashtable<String, ObjectMetadataCache> nextObjectHits,
                                                Hashtable<String, ObjectMetadataCache> globalFiles, int selector){
            
            Map<String, Double> returnMap = new HashMap<String, Double>();
            double totalResponseTime = 0;			
            double diskHit =0;
            double memHit = 0;
            
            double phy_diskHit = 0;
            double phy_memHit = 0;
            
            double totalFileSize = 0;
            double totalFileNumber = 0;
            
            //Evaluate Decisions
            double accuracy_all = 0, accuracy_hit = 0;
            // accuracy_all counts objects the controller chose to cache. accuracy_hit counts those
            // that are requested again in the next hour.
            Enumeration<String>	globalkeys = globalFiles.keys();

            while(globalkeys.hasMoreElements()){
                    String key = globalkeys.nextElement();
                    if(globalFiles.get(key).isToCache()) {
                            accuracy_all ++;
                            if(nextObjectHits.containsKey(key))
                                    accuracy_hit ++;
                    }
            }
            
            Enumeration<String> keys = nextObjectHits.keys();
            while(keys.hasMoreElements()){
                    String key = keys.nextElement();
                    totalFileNumber ++;
                    
                    // Entries are changed in place, so a flag set here stays in the caller's
                    // nextObjectHits across the three simulateResult calls in main.
                    ObjectMetadataCache cache = nextObjectHits.get(key);
                    
                    totalFileSize += cache.getFileSize();                    
                    // getFileSize() is divided by 1024 before being passed to the models as
                    // fileSizeMB, while totalFileSize keeps the undivided sum.
                    double fileSize = cache.getFileSize() / 1024;

                    // An object is flagged only if globalFiles has the same key and its decision
                    // is isToCache().
                    if(globalFiles.containsKey(key) && globalFiles.get(key).isToCache()){
                            cache.setToCacheObject(true);	// hit true
                    }
                    
                    if(fileSize > 1) {
                            System.out.println(">1:" + fileSize);
                    }

                    // With selector 3, as main passes for the mixed case, the branch depends only
                    // on the entry's own isToCache().
                    if(selector == 1 || (cache.isToCache() && selector != 0))
                    {
                            // The hit count is used both as the concurrency input to the model and
                            // as the multiplier. For 100 hits on a 3 MB object from disk this adds
                            // 100 * 0.585 = 58.5.
                            totalResponseTime += cache.getGetObject_hits() * CacheReponseTime(fileSize,cache.getGetObject_hits());
                            memHit ++;
                            
                            phy_memHit += cache.getGetObject_hits();
                    }
                    else if (selector == 0){	// no cache
                            totalResponseTime += cache.getGetObject_hits() * HDFSReponseTime(fileSize,cache.getGetObject_hits());
                            diskHit ++;
                            
                            phy_diskHit += cache.getGetObject_hits();
                    }
                    else {
                            totalResponseTime += cache.getGetObject_hits() * HDFSReponseTime(fileSize,cache.getGetObject_hits());
                            diskHit ++;
                            
                            phy_diskHit += cache.getGetObject_hits();
                    }
            }
            
            // If the controller cached nothing, accuracy_all is 0 and the percentage prints and
            // stores NaN.
            System.out.println("totalResponseTime:"+totalResponseTime 
                                            + ", diskHit:" + diskHit + ",memHit:" + memHit
                                            +",accuracy_all:" + accuracy_all
                                            + ", accuracy_hit:" + accuracy_hit
                                            + ", accuracy percentage:" + accuracy_hit / accuracy_all);
            // main reads these values back by the exact same key strings, including
            // "accuracy_percenrage". A key it asks for but that is missing here unboxes to null
            // and throws in addToStringArray.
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
            returnMap.put("accuracy_percenrage", accuracy_hit / accuracy_all);
            
            return returnMap;
    }
		
	/**
	 * Joins the elements with commas and adds a newline, so ["1.0","2.0"] becomes "1.0,2.0\n" and
	 * an empty list becomes "\n".
	 */
	public static String arrayToStringSplit(ArrayList<String> array){
		String returnString = "";
		for(int i = 0; i < array.size(); i++){
			if(i != 0)
				returnString = returnString + "," +  array.get(i);
			else returnString = returnString + array.get(i);
		}
		return returnString + "\n";
	}
	
	
	/**
	 * Returns the same list it was given so calls can be chained; doubles are stored in
	 * Double.toString form.
	 */
	public static ArrayList<String> addToStringArray(ArrayList<String> array, double item){
		array.add(Double.toString(item));
		return array;
	}
	public static ArrayList<String> addToStringArray(ArrayList<String> array, String item){
		array.add(item);
		return array;
	}
	
	/**
	 * Runs the full replay: nine cache sizes, then ten day prefixes, then each hour pair in turn.
	 */
	public static void main(String[] args) throws IOException,
					NumberFormatException, LpSolveException, Exception {
            
		
    	
    	Hashtable<String, ObjectMetadataCache> globalFiles = new Hashtable<String, ObjectMetadataCache>();
    	String folderName = "top";
  
    	String outputFolderName = "F:/cacss/";
    	
    	double totalCacheSpace = 0;
    	
    	// The true flag opens in append mode, so rows from earlier runs are kept and the folder
    	// F:/cacss/top must already exist.
    	PrintWriter performanceLog_mix = new PrintWriter(new FileOutputStream(new File(outputFolderName + folderName + "/mix"),true));
    	PrintWriter performanceLog_puredisk = new PrintWriter(new FileOutputStream(new File(outputFolderName + folderName + "/puredisk"),true));
        PrintWriter performanceLog_purecache = new PrintWriter(new FileOutputStream(new File(outputFolderName + folderName + "/purecache"),true));
    	
        

    	  
        ArrayList mixList,purediskList,purecacheList;
        
    	String titles = "Total Reponse Time, Total Files, DiskHits, CacheHits, Total FileSize(KB), Cache Space(KB)," +
    			"phy_diskHit,phy_memHit, accuracy_hit,accuracy_all, accuracy percentage, LogFileName,TimeTaken";
    	// The header is appended on every run, so repeated runs leave several header lines in each
    	// file.
    	performanceLog_mix.append(titles+"\n");
    	performanceLog_puredisk.append(titles+"\n");
        performanceLog_purecache.append(titles+"\n");
        
		// si takes the values 0, 2, ..., 16, giving cache sizes 1024 * 2^si from 1024 up to
		// 67108864. globalFiles is never reset inside these loops, so decisions carry over between
		// sizes, days and hours.
		for(int si = 0; si <= 16; si += 2){
        totalCacheSpace = 1024 * Math.pow(2, si);
        
        System.out.println("total-----------------" + totalCacheSpace);
        
        String fileLogLoc ="";

        for(int k = 1; k <= 10; k++ )
		{
			String common = "F:/cacss/raw/filecounts-201307";

			
			// Pads the day number to two digits, so k = 3 gives the suffix "03-" and k = 10 gives
			// "10-".
			if(k <= 9)
				fileLogLoc = common + "0" + k + "-";
			else fileLogLoc = common + k + "-";
			
			Hashtable<String, ObjectMetadataCache> nextObjectHits = null;

        // Hour i is used for the decisions and hour i + 1 for scoring. For i = 23 the log for hour
        // 24 is read, and the pair is skipped when that file is absent.
        for(int i = 0; i <= 23; i++){
			String fileLog = fileLogLoc+i;			
			String fileLog_next = fileLogLoc+(i+1);
			// The next hour is read first, so the current hour's log is parsed only when there is
			// a following hour to score.
			nextObjectHits = StatsSummary(fileLog_next);

			if(nextObjectHits != null){	// next log exists
				Hashtable<String, ObjectMetadataCache> allFiles = StatsSummary(fileLog);
				
				// The timer surrounds only the controller call that updates globalFiles, and that
				// time is reported as TimeTaken.
				Date timer1 = new Date();
				//update globalFiles
			
				if(folderName.equalsIgnoreCase("top"))
					globalFiles = ObjectCacheController.cacheControllerDecisionMaking_ByTopHits(allFiles,
							globalFiles, null, null, null, 0, totalCacheSpace);
				else
					globalFiles = ObjectCacheController.cacheControllerDecisionMaking(allFiles,
						globalFiles, null, null, null, 0, totalCacheSpace);
				
				Date timer2 = new Date();
				double seconds = (double)(timer2.getTime() - timer1.getTime())/1000;
				
				// All three runs use the same nextObjectHits and globalFiles, so they score
				// identical requests under different selectors.
				Map<String, Double> returnResults = simulateResult(nextObjectHits, globalFiles,0);	//no cache
				Map<String, Double> returnResults2 = simulateResult(nextObjectHits, globalFiles,1);	//pure cache
				Map<String, Double> returnResults3 = simulateResult(nextObjectHits, globalFiles,3);	//with cache				

				 // Values are appended in the same order as the header: response time, files, disk
				 // hits, cache hits, size, cache space, physical hits, accuracy fields, log name,
				 // then time.
				 mixList = new ArrayList<String>();
				 purecacheList = new ArrayList<String>();
				 purediskList = new ArrayList<String>();
				
				mixList = addToStringArray(mixList, returnResults3.get("totalResponseTime"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("totalResponseTime"));
				purediskList = addToStringArray(purediskList, returnResults.get("totalResponseTime"));
				
				mixList = addToStringArray(mixList, returnResults3.get("totalFileNumber"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("totalFileNumber"));
				purediskList = addToStringArray(purediskList, returnResults.get("totalFileNumber"));

				mixList = addToStringArray(mixList, returnResults3.get("diskHit"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("diskHit"));
				purediskList = addToStringArray(purediskList, returnResults.get("diskHit"));

				mixList = addToStringArray(mixList, returnResults3.get("memHit"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("memHit"));
				purediskList = addToStringArray(purediskList, returnResults.get("memHit"));
				
				mixList = addToStringArray(mixList, returnResults3.get("totalFileSize"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("totalFileSize"));
				purediskList = addToStringArray(purediskList, returnResults.get("totalFileSize"));
				
				mixList = addToStringArray(mixList, totalCacheSpace);
				purecacheList = addToStringArray(purecacheList, totalCacheSpace);
				purediskList = addToStringArray(purediskList, totalCacheSpace);
				
				mixList = addToStringArray(mixList, returnResults3.get("phy_diskHit"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("phy_diskHit"));
				purediskList = addToStringArray(purediskList, returnResults.get("phy_diskHit"));
				
				mixList = addToStringArray(mixList, returnResults3.get("phy_memHit"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("phy_memHit"));
				purediskList = addToStringArray(purediskList, returnResults.get("phy_memHit"));
				
				mixList = addToStringArray(mixList, returnResults3.get("accuracy_hit"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("accuracy_hit"));
				purediskList = addToStringArray(purediskList, returnResults.get("accuracy_hit"));

				mixList = addToStringArray(mixList, returnResults3.get("accuracy_all"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("accuracy_all"));
				purediskList = addToStringArray(purediskList, returnResults.get("accuracy_all"));
				
				mixList = addToStringArray(mixList, returnResults3.get("accuracy_percenrage"));
				purecacheList = addToStringArray(purecacheList, returnResults2.get("accuracy_percenrage"));
				purediskList = addToStringArray(purediskList, returnResults.get("accuracy_percenrage"));
				
				mixList = addToStringArray(mixList,fileLog);
				purecacheList = addToStringArray(purecacheList,fileLog);
				purediskList = addToStringArray(purediskList, fileLog);
				
				// TimeTaken
				mixList = addToStringArray(mixList, seconds);
				purecacheList = addToStringArray(purecacheList, seconds);
				purediskList = addToStringArray(purediskList, seconds);
				
				// Each row is flushed as soon as it is written, so finished hours stay on disk
				// even if a later hour throws.
				performanceLog_mix.append(arrayToStringSplit(mixList));			
				performanceLog_puredisk.append(arrayToStringSplit(purediskList));				
				performanceLog_purecache.append(arrayToStringSplit(purecacheList));
				
				performanceLog_mix.flush();				
				performanceLog_puredisk.flush();				
				performanceLog_purecache.flush();
			}			
			
		}
        
		}
		}
		// Reached only if every iteration completes; an exception thrown earlier leaves the
		// writers unclosed.
		performanceLog_mix.close();
		performanceLog_puredisk.close();
		performanceLog_purecache.close();
		}
}
