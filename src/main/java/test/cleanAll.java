/*
 * Deletes every row of the HBase table "directory2", after first printing the parent prefix of a
 * sample path. It scans the whole table with an unfiltered Scan and issues one Delete per row key
 * found.
 */
package test;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;

public class cleanAll {

	public static void main(String[] args) throws IOException {
		
		String here = "/test1/";
		// The inner lastIndexOf drops the trailing slash, so the outer one finds the slash before
		// the last segment: for "/test1/" it gives 0 and the print shows "/".
		int pos2 = here.substring(0,here.lastIndexOf("/")).lastIndexOf("/");
		
		System.out.println(here.substring(0,pos2+1));

		Configuration config = HBaseConfiguration.create();
       		HTable table3 = new HTable(config, "directory2");
       		
       		    // delete every row of the table
       		    Scan s = new Scan();
       		    ResultScanner scanner = table3.getScanner(s);  
       		    
       		    Result rr = scanner.next();
       		    // Each row is deleted as soon as the scanner returns it, so the number of delete
       		    // calls equals the number of rows scanned.
       		    while(rr != null) {  
       		      System.out.println("Found row: " + rr);    
       		      Delete del = new Delete(rr.getRow());
       		      table3.delete(del);
       		      rr = scanner.next();
       		    }
       		    scanner.close();
       		    table3.close();
	
		
		}

}
