/*
 * Command-line loader that writes five million synthetic rows into the HBase table access_logs,
 * each with random lat and lon values in column family details.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import com.garmevan.cloudstorage.hbase.HBaseConfig;

import java.util.Date;
import java.util.Random;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;

public class Importer2 {
	public static void main(String[] args) throws Exception {

		String pages[] = { "/", "/a.html", "/b.html", "/c.html" };

		Configuration conf = HBaseConfig.getConfig();

		HTable htable = new HTable(conf, "access_logs");
		// Puts collect in a 12 MiB client-side buffer instead of going out one at a time;
		// flushCommits below sends whatever is left before close.
		htable.setAutoFlush(false);
		htable.setWriteBufferSize(1024 * 1024 * 12);
		int totalRecords = 5000000;
		Random rand = new Random();
		System.out.println("importing " + totalRecords + " records ....");
		Date now = new Date();
		for (int i = 0; i < totalRecords; i++) {

			// Row keys are stream1- plus timestamps 3 seconds apart, so row 2 gets now plus 6000
			// ms.
			Put put = new Put(Bytes.toBytes("stream1-"
					+ (now.getTime() + i * 3000L)));


			put.add(Bytes.toBytes("details"), Bytes.toBytes("lat"),
					Bytes.toBytes(Integer.toString(rand.nextInt(totalRecords))));

			// lon is drawn from 0 to 2,499,999, half the lat range.
			put.add(Bytes.toBytes("details"), Bytes.toBytes("lon"), Bytes
					.toBytes(Integer.toString(rand.nextInt((totalRecords/2)))));

			htable.put(put);
		}

		htable.flushCommits();
		htable.close();
	
		System.out.println("done");
	}

}
