/*
 * Holds per-object counters for each kind of request, along with cache state: the path of a local
 * copy, its md5, the cached HBase metadata Result and a flag for whether to cache the object. The
 * engine keeps these objects in its cache table under "bucket|key". GiantEngineS3Test shows the
 * engine clearing location and deleting the local file when the object is overwritten, replacing
 * cachedMetaResult with the new metadata, and setting it to null when the object is deleted.
 */
package com.s3.cache;

import org.apache.hadoop.hbase.client.Result;

/**
 * Hit statistics of one object, and what the cache holds of it: the local copy's location and
 * md5, and the object's metadata row. fileSize is in KB.
 */
public class ObjectMetadataCache {

	/**
	 * Bucket and key are set only by the constructor; no method here reads or changes them.
	 */
	private String bucketName;
	private String objectKey;
	private double fileSize;
	/**
	 * Unlike the other counters, this one is public, is an Integer and starts from the constructor
	 * argument rather than 0, so code can change it without going through setGetObject_hits.
	 */
	public Integer getObject_hits;
	/**
	 * Boxed Integer starting at 0; getMetadataHits can return null only if setMetadataHits is
	 * passed null.
	 */
	private Integer metadataHits = 0;
	private int metadata_change_Hits = 0;
	private int getAcl_hits = 0;
	private int deleteObject_hits = 0;
	private int putObjectAcl_hits = 0;
	private int putObject_hits = 0;
	private int headObjectAcl_hits = 0;
	/**
	 * Null means no local copy is held. GiantEngineS3Test sets it to a temporary file's path and
	 * expects that file to be gone after the object is put again.
	 */
	private String location = null;
	private String md5 = null;
	/**
	 * The object's metadata row. A value of null means nothing is cached, and the engine sets it
	 * to null when the object is deleted.
	 */
	private Result cachedMetaResult = null;
	/**
	 * The getter for this flag is isToCache, not isToCacheObject, so bean-style lookups by
	 * property name would see a property called toCache.
	 */
	private boolean toCacheObject = false;

	/**
	 * The int getObjectHits is boxed into the Integer field, so the counter is never null right
	 * after construction. GiantEngineS3Test builds one with file size 1 and 1 get hit.
	 */
	public ObjectMetadataCache(String bucketName, String objectKey, double fileSize, int getObjectHits) {
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.fileSize = fileSize;
		this.getObject_hits = getObjectHits;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getGetObject_hits() {
		return getObject_hits;
	}

	public void setGetObject_hits(Integer getObject_hits) {
		this.getObject_hits = getObject_hits;
	}

	public Integer getMetadataHits() {
		return metadataHits;
	}

	public void setMetadataHits(Integer metadataHits) {
		this.metadataHits = metadataHits;
	}

	public int getMetadata_change_Hits() {
		return metadata_change_Hits;
	}

	public void setMetadata_change_Hits(int metadata_change_Hits) {
		this.metadata_change_Hits = metadata_change_Hits;
	}

	public int getGetAcl_hits() {
		return getAcl_hits;
	}

	public void setGetAcl_hits(int getAcl_hits) {
		this.getAcl_hits = getAcl_hits;
	}

	public int getDeleteObject_hits() {
		return deleteObject_hits;
	}

	public void setDeleteObject_hits(int deleteObject_hits) {
		this.deleteObject_hits = deleteObject_hits;
	}

	public int getPutObjectAcl_hits() {
		return putObjectAcl_hits;
	}

	public void setPutObjectAcl_hits(int putObjectAcl_hits) {
		this.putObjectAcl_hits = putObjectAcl_hits;
	}

	public int getPutObject_hits() {
		return putObject_hits;
	}

	public void setPutObject_hits(int putObject_hits) {
		this.putObject_hits = putObject_hits;
	}

	public int getHeadObjectAcl_hits() {
		return headObjectAcl_hits;
	}

	public void setHeadObjectAcl_hits(int headObjectAcl_hits) {
		this.headObjectAcl_hits = headObjectAcl_hits;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public Result getCachedMetaResult() {
		return cachedMetaResult;
	}

	public void setCachedMetaResult(Result cachedMetaResult) {
		this.cachedMetaResult = cachedMetaResult;
	}

	public boolean isToCache() {
		return toCacheObject;
	}

	public void setToCacheObject(boolean toCacheObject) {
		this.toCacheObject = toCacheObject;
	}
}
