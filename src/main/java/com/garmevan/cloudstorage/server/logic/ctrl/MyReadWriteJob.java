/*
 * Holds a mapper and a reducer for an HBase MapReduce job that counts rows per bucket. The mapper
 * emits (bucket name, 1) for each row that has pp:bName; the reducer sums the ones for each bucket
 * and writes one Put per bucket.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import java.io.IOException;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.io.ImmutableBytesWritable;
import org.apache.hadoop.hbase.mapreduce.TableMapper;
import org.apache.hadoop.hbase.mapreduce.TableReducer;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;

/**
 * Counts the rows of table s3 per bucket (column pp:bName) and writes each total to table s4, in
 * the row named after the bucket, column pp:total.
 */
public class MyReadWriteJob {

	/**
	 * Column family and qualifiers shared by the mapper and the reducer.
	 */
	private static final byte[] PROP_COL = Bytes.toBytes("pp");
	private static final byte[] BUCKET_NAME = Bytes.toBytes("bName");
	private static final byte[] TOTAL = Bytes.toBytes("total");

	public static class MyMapper extends TableMapper<Text, IntWritable> {

		private static final IntWritable ONE = new IntWritable(1);

		@Override
		public void map(ImmutableBytesWritable row, Result value, Context context) throws IOException,
				InterruptedException {
			byte[] bucket = value.getValue(PROP_COL, BUCKET_NAME);
			// Rows without pp:bName are skipped, so they add to no bucket's count.
			if (bucket != null)
				context.write(new Text(bucket), ONE);
		}
	}

	public static class MyTableReducer extends TableReducer<Text, IntWritable, ImmutableBytesWritable> {

		@Override
		public void reduce(Text key, Iterable<IntWritable> values, Context context) throws IOException,
				InterruptedException {
			// Sums the values rather than counting them, so the result stays right even if values
			// above 1 arrive. For example, three rows of bucket "b1" give 1+1+1, and the Put
			// stores the text "3".
			int i = 0;
			for (IntWritable val : values) {
				i += val.get();
			}
			Put put = new Put(Bytes.toBytes(key.toString()));
			// The total is stored as decimal text from Integer.toString, not as the 4-byte int
			// encoding, so readers must parse it as a string.
			put.add(PROP_COL, TOTAL, Bytes.toBytes(Integer.toString(i)));
			// The output key is null because the Put carries its own row key, which is the bucket
			// name.
			context.write(null, put);
		}
	}
}
