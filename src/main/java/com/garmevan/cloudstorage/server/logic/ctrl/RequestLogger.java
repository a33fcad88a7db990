/*
 * Per-request store of string log entries: getLogger keeps one instance under the request
 * attribute requestLogger, so filters and handlers working on the same HTTP request write into one
 * shared map. LogBlock names the keys, plus standard values for type and status, and printAll
 * dumps the map through Utils.log.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import com.garmevan.cloudstorage.shared.Utils;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class RequestLogger {
	
	public interface LogBlock {
		public static final String TYPE =	"log.type";
		public static final String SIZE = "log.size";
		public static final String CLIENT = "log.client";
		public static final String CLIENT_PORT = "log.client.port";
		public static final String ACTION = "log.action";
		public static final String ACCESSKEY = "log.access.key";
		public static final String SECUREKEY = "log.secure.key";
		public static final String OPERATOR = "log.operator";
		public static final String OWNER = "log.owner";
		public static final String NOTES = "log.notes";
		public static final String STATUS =	"log.status";
		public static final String TARGET =	"log.target";
		public static final String CODE =	"log.code";
		public static final String DURATION = "log.duration";
		
		public static final String VALUE_TYPE_READ = "read";
		public static final String VALUE_TYPE_WRITE = "write";
		public static final String VALUE_TYPE_OTHERS = "others";
		
		public static final String VALUE_STATUS_ERROR = "error";
		public static final String VALUE_STATUS_NORMAL ="normal";
		
	}
	
	/**
	 * Hashtable accepts no null keys or values, which is why set drops null values.
	 */
	private Dictionary<String, String> parameters = new Hashtable<String, String>();
	private HttpServletRequest request = null;
	
	protected RequestLogger(HttpServletRequest request) {
		this.request = request;	
	}
	
	/**
	 * The first call on a request creates and stores the logger; later calls return that same
	 * object, so entries carry across every filter and handler in one request.
	 */
	public static RequestLogger getLogger(HttpServletRequest request) {
		Object obj = request.getAttribute("requestLogger");
		RequestLogger logger = null;
		if (null == obj) {
			logger = new RequestLogger(request);
			request.setAttribute("requestLogger", logger);
		} else {
			logger = (RequestLogger)obj;
		}
		return logger;
	}
	
	/**
	 * A null value leaves any earlier entry for the key untouched rather than clearing it.
	 */
	public void set(String key, String value) {
		if (null != value)
			parameters.put(key, value);
	}
	
	public String get(String key) {
		return parameters.get(key);
	}
	
	public void printAll() {
		// Entries come out in Hashtable enumeration order, not in insertion order.
		Enumeration<String> params = parameters.keys();
		Utils.log(getClass(), "Dumping info...");
		while (params.hasMoreElements()) {
			String key = params.nextElement();
			String value = parameters.get(key);
			Utils.log("\t"+key + "=" + value);
		}
	}
	
	public void archive() {
	}
	

	
}
