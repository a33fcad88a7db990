/*
 * Entry point that builds a GiantEngineS3, calls HBaseConfig.getTable with "s4" and discards the
 * result, then runs the engine's TestMapreduce.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import com.garmevan.cloudstorage.hbase.HBaseConfig;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;

import java.io.IOException;

public class MapReduceMain {

	public static void main(String[] args) throws IOException,
			ErrorCodeException, ErrorCodeException, InterruptedException,
			ClassNotFoundException {
		GiantEngineS3 s3 = new GiantEngineS3();
		HBaseConfig.getTable("s4");
		s3.TestMapreduce();

	}
}
