/*
 * Declares the file-store operations the engine uses to keep object data: storing, appending,
 * reading whole files or byte ranges, copying, renaming, sizing and deleting files, plus merging
 * multipart uploads. Callers get the store through getInstance, which builds one HDFSAdapter on
 * first use and hands back that same instance from then on. Handler arguments are progress
 * callbacks passed through to the implementation.
 */
package com.garmevan.cloudstorage.server.adapter;

import com.garmevan.cloudstorage.server.Handler;
import com.garmevan.cloudstorage.server.conf.ConfigManager;
import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.exception.ErrorCodeException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A file system that keeps the objects' data. getInstance hands out the one HDFSAdapter, made
 * from the HDFS host and port in the settings.
 */
public abstract class FSAdapter {

	/**
	 * Built lazily by getInstance and never replaced, so every caller in the JVM shares one
	 * adapter.
	 */
	private static FSAdapter instance = null;

	/**
	 * Nothing in this class assigns these three fields; subclasses are left to set them.
	 */
	protected String SERVER_ADDR;
	protected int SERVER_PORT;
	protected String SERVER_TYPE;

	/**
	 * Synchronized so that two threads making the first call cannot build two adapters. If the
	 * HDFSAdapter constructor or the port lookup throws, instance stays null and the next call
	 * tries again. A missing or non-numeric hdfs.port makes $HDFSPort throw NumberFormatException
	 * before any adapter is made.
	 */
	public static synchronized FSAdapter getInstance() {
		if (instance == null) {
			ConfigManager cm = ConfigManager.getInstance();
			instance = new HDFSAdapter(cm.$HDFSHost(), cm.$HDFSPort());
		}
		return instance;
	}

	public abstract List<CloudFile> getFileList(String path) throws ErrorCodeException;

	public abstract void deleteFile(String filename) throws ErrorCodeException;

	public abstract long storeFile(String filename, InputStream in, Handler handler) throws ErrorCodeException;

	public abstract long storeFile(String filename, InputStream in, long fileSize, Handler handler) throws ErrorCodeException;

	public abstract Map<String, Object> storeFileReturnMap(String filename, InputStream in, long fileSize, int replicas,
			Handler handler) throws ErrorCodeException;

	public abstract long appendFile(String filename, InputStream in) throws ErrorCodeException;

	/**
	 * In HDFSAdapterTest this overload is called with a null second stream, so implementations
	 * must accept out2 being null.
	 */
	public abstract long retrieveFile(String filename, OutputStream out, OutputStream out2) throws ErrorCodeException;

	/**
	 * As HDFSAdapterTest checks for HDFSAdapter, the result is the MD5 hex of the copied bytes,
	 * null when the source file is missing, and an ErrorCodeException when the target folder does
	 * not exist.
	 */
	public abstract String copyToCacheFolder(String filename, String CacheRootFolderSrc, String cachedFileName)
			throws ErrorCodeException;

	public abstract InputStream retrieveFile(String filename) throws ErrorCodeException;

	/**
	 * HDFSAdapterTest reads 2 bytes from offset 1 of "abcd" to get "bc", and expects an
	 * ErrorCodeException when offset 3 plus length 2 runs past the end of the file.
	 */
	public abstract long retrieveFile(String filename, OutputStream out, long offset, int length) throws ErrorCodeException;

	public abstract void copy(String from, String to) throws ErrorCodeException;

	public abstract void rename(String from, String to) throws ErrorCodeException;

	/**
	 * HDFSAdapter returns -1 for a missing file, which the tests use to check that a delete or
	 * rename removed it.
	 */
	public abstract long getFileSize(String filename) throws ErrorCodeException;

	public abstract void createDir(String dirName) throws ErrorCodeException;

	@SuppressWarnings("rawtypes")
	public abstract Map<String, Object> completeMultiUploads(String bucketNameAndUploadID, String targetLocation, Map parts,
			int replicas, Handler handler) throws ErrorCodeException;
}
