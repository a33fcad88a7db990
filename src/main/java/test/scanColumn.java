/*
 * Scans the HBase table "dir" for rows whose "pp:path" value matches a pattern and prints each
 * matching row key and path. The column names are turned into byte arrays first, a regex
 * SingleColumnValueFilter is set on the Scan, and the scanner is then read until next() returns
 * null.
 */
package test;

import com.garmevan.cloudstorage.hbase.HBaseConfig;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.RegexStringComparator;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

public class scanColumn {


	public static void main(String[] args) throws IOException
	{
		
		//column family
		byte[] FAM_OWNER = Bytes.toBytes("owner");
		byte[] FAM_CHILD = Bytes.toBytes("childdir");
		byte[] PROP = Bytes.toBytes("pp");
		byte[] FILESIZE = Bytes.toBytes("filesize");
		byte[] CRTIME = Bytes.toBytes("crTime");
		byte[] LMTIME = Bytes.toBytes("lmTime");
		byte[] DATA = Bytes.toBytes("file");
		
		// meta table names
		String DIR_TABLE = "dir";
		String FILE_TABLE = "file";
		

		//properties
		byte[] PATH  = Bytes.toBytes("path");
		
        // The HBase connection settings come from HBaseConfig rather than from
        // HBaseConfiguration.create().
        Configuration config = HBaseConfig.getConfig();
		HTable table = new HTable(config, DIR_TABLE);
		Scan scan = new Scan();
			
	        // match paths of the form /<any>/test1/
	        SingleColumnValueFilter filter2 = new SingleColumnValueFilter(
			    PROP, PATH, CompareFilter.CompareOp.EQUAL, new RegexStringComparator("^/[^/]*/test1/$"));
	            // A SingleColumnValueFilter lets through rows that lack the tested column unless
	            // setFilterIfMissing(true) is called, so rows without "pp:path" can show up too.
	            // The pattern matches "/u1/test1/" but not "/a/b/test1/", because "[^/]*" cannot
	            // contain a slash.
	            scan.setFilter(filter2);
		    ResultScanner scanner = table.getScanner(scan);  
		    
		    // Any exception while scanning ends the loop and is printed.
		    try {
			Result rr = scanner.next();
			while(rr != null) {  
			  System.out.println("Found row: " + Bytes.toString(rr.getRow()));    
			  System.out.println("Found row: " + Bytes.toString(rr.getValue(PROP, PATH)));
			  System.out.println("Found row key: ");    
	          rr = scanner.next();
			  }
		    } catch (Exception e) {
		        e.printStackTrace();
		        }
		    // The scanner and table are closed after the try block, so they are closed even when
		    // an exception ended the loop early.
		    scanner.close();
		    table.close();
	        
        }
    }
