package com.garmevan.cloudstorage.server;

/**
 * Progress callback handed to PutObject by the engine's caller; the adapter sets the bytes
 * transferred so far, then calls handle().
 */
public interface Handler {

	public void setUserData(String key, String value);

	public void handle();
}
