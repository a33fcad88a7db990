/*
 * Loads key/value settings once from cloudstorage.properties on the class path and serves them
 * through typed getters. The single instance is built on the first getInstance call.
 */
package com.garmevan.cloudstorage.server.conf;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings from cloudstorage.properties on the class path.
 */
public class ConfigManager {

	private static ConfigManager instance = null;
	private Properties props = new Properties();

	private ConfigManager() {
		// If loading fails with an IOException, the error is printed and props stays empty, so
		// every getter below gets null.
		try (InputStream in = ConfigManager.class.getResourceAsStream("/cloudstorage.properties")) {
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first calls read the properties file only once.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null)
			instance = new ConfigManager();
		return instance;
	}

	public String $HDFSHost() {
		return props.getProperty("hdfs.host");
	}

	public int $HDFSPort() {
		// A missing or non-numeric hdfs.port throws NumberFormatException from Integer.parseInt;
		// $HDFSMaxReplicas behaves the same way.
		return Integer.parseInt(props.getProperty("hdfs.port"));
	}

	public String $SuperUsername() {
		return props.getProperty("hdfs.superuser");
	}

	public String $HDFSChunkDir() {
		return props.getProperty("hdfs.chunkdir");
	}

	public int $HDFSMaxReplicas() {
		return Integer.parseInt(props.getProperty("hdfs.maxreplicas"));
	}
}
