/*
 * Builds a raw access log in HDFS from the stored GetObject log entries and prints how often each
 * object was read, most-read first. writeLogToHDFS connects to HDFS, creates a timestamp-named
 * file, writes one "bucket/key" line per log entry while counting hits per key in a map, then
 * hands the counts to sortByComparator and printMap. main only calls writeLogToHDFS.
 */
package test.mapreduce;

import com.garmevan.cloudstorage.server.conf.ConfigManager;
import com.garmevan.cloudstorage.server.logic.entity.s3LogDAO;
import com.garmevan.cloudstorage.server.logic.entity.s3log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class MapReduceLog{
	
	private static ConfigManager cm = ConfigManager.getInstance();

	/*
	 * Sort a Map in order by the values
	 */
	private static Map sortByComparator(Map unsortMap) {
		 
		List list = new LinkedList(unsortMap.entrySet());
 
		// sort list based on comparator
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Comparing o2 to o1 rather than o1 to o2 sorts the entries by descending value,
				// so the largest hit count comes first.
				return ((Comparable) ((Map.Entry) (o2)).getValue())
                                       .compareTo(((Map.Entry) (o1)).getValue());
			}
		});
 
		// put sorted list into map again
                //LinkedHashMap make sure order in which keys were inserted
		Map sortedMap = new LinkedHashMap();
		// Entries go into a LinkedHashMap in sorted order, which keeps that order when the map is
		// iterated later.
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}
        
        public static void printMap(Map<String, String> map) {
		for (Map.Entry entry : map.entrySet()) {
			System.out.println("Key : " + entry.getKey()
					+ " Value : " + entry.getValue());
		}
	}

        /*
         * Write the raw log to HDFS
         */
    public static String writeLogToHDFS() throws IOException {
        
        String hdfsHost = ConfigManager.getInstance().$HDFSHost();
		int hdfsPort = ConfigManager.getInstance().$HDFSPort();
		
		// Only the scheme, host and port are given, so this Path serves just to pick the HDFS file
		// system; the log file path is built separately below.
		Path p = new Path("hdfs://"+hdfsHost+":"+hdfsPort);
		Configuration conf = new Configuration();                           
		conf.set("hadoop.job.ugi", cm.$SuperUsername()+",supergroup");
		FileSystem fs = p.getFileSystem(conf);
                
                Date now = new Date();
                // The current time in milliseconds makes the name, for example
                // "s3Log-1700000000000", so two runs in the same millisecond would pick the same
                // name.
                String raw_log_name = "s3Log-" + Long.toString(now.getTime());
                Path raw_log = new Path("/cacss/"+raw_log_name);
                
                // The false flag stops an existing file from being overwritten; creating a name
                // that already exists throws instead.
                BufferedWriter br=new BufferedWriter(new OutputStreamWriter(fs.create(raw_log,false)));
                
                s3LogDAO dao = new s3LogDAO();
                // Integer.MAX_VALUE as the limit, with null passed for both time bounds, asks the
                // DAO for as many GetObject entries as it returns.
                List<s3log> logList = dao.getLogsLimitByTime(null, null, Integer.MAX_VALUE, "GetObject");
                // get all the access log
                HashMap<String,Integer> hashHit = new HashMap<String,Integer>();
                for (s3log log : logList) {
                    String[] afterSplit = log.getLogParam3().split(";");
                    // The third log parameter is expected as "bucket=B;key=K;...", which yields
                    // "B/K"; a value with fewer than two ';'-separated parts throws
                    // ArrayIndexOutOfBoundsException.
                    String key = afterSplit[0].replaceFirst("bucket=", "")+"/"+afterSplit[1].replaceFirst("key=", "");
                br.write(key);
                br.newLine();
                if (hashHit.containsKey(key))
                              hashHit.put(key, hashHit.get(key)+1);
                else
                        hashHit.put(key, 1);
                 }
                br.close();
                Map<String, String> sortedMap = sortByComparator(hashHit);
                printMap(sortedMap);
                
                // The name of the written file is not returned; callers get an empty string.
                return "";
    }
    

	public static void main(String[] args) throws IOException {
            writeLogToHDFS();
	}

}
