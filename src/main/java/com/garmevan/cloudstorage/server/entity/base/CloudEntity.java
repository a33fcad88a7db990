/*
 * Hashtable-backed map whose $json method renders each entry as key:'value', joined by commas
 * inside braces.
 */
package com.garmevan.cloudstorage.server.entity.base;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class CloudEntity extends Hashtable<String, Object> {

	private static final long serialVersionUID = 6242162837426088998L;

	public final String $json() {

		Enumeration<String> it = keys();
		String retVal = "";
		while (it.hasMoreElements()) {
			String key = it.nextElement();
			// Every value must be a String; any other type throws ClassCastException here.
			String value = (String) get(key);
			retVal += key + ":'" + value + "',";
		}

		if (retVal.length() > 1)
			retVal = retVal.substring(0, retVal.length() - 1);
		return "{" + retVal + "}";
	}

}
