package com.garmevan.cloudstorage.shared;

public class Utils {

	public static void log(Class<?> clazz, String message) {
		System.out.println("[" + clazz.getSimpleName() + "] " + message);
	}

	public static void log(String message) {
		System.out.println(message);
	}

	/**
	 * Turns a stored location or object name into a path relative to the chunk directory: the
	 * scheme ("hadoop://", "ddes://") is dropped, e.g. "hadoop://bucket/uuid" gives "bucket/uuid".
	 */
	public static String purifyFileName(String filename) {
		return filename.replaceFirst("^[a-z]+://", "");
	}
}
