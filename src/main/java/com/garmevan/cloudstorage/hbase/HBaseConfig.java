package com.garmevan.cloudstorage.hbase;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HConnection;
import org.apache.hadoop.hbase.client.HConnectionManager;
import org.apache.hadoop.hbase.client.HTableInterface;

/**
 * HBase settings from hbase-site.xml on the class path, and tables handed out over one shared
 * connection.
 */
public class HBaseConfig {

	private static Configuration config = null;
	private static HConnection connection = null;

	public static synchronized Configuration getConfig() {
		if (config == null)
			config = HBaseConfiguration.create();
		return config;
	}

	public static synchronized HTableInterface getTable(String tableName) throws IOException {
		if (connection == null || connection.isClosed())
			connection = HConnectionManager.createConnection(getConfig());
		return connection.getTable(tableName);
	}

	/**
	 * Gives a table back. A null table, or one given back before, is ignored.
	 */
	public static void putTable(HTableInterface table) {
		if (table == null)
			return;
		try {
			table.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
