/*
 * Servlet filter that counts each request and times the rest of the chain, storing the elapsed
 * milliseconds as DURATION in that request's RequestLogger.
 */
package com.garmevan.cloudstorage.server.filter;

import com.garmevan.cloudstorage.server.logic.ctrl.RequestLogger;

import java.io.IOException;
import java.util.HashSet;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class StaticsFilter implements Filter {
	
	private static HashSet<String> except = new HashSet<String>();
	private static long staticsId = 0;
	


	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(final ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// The field is static, so this counts calls across all instances of the filter.
		staticsId++;				

		long sTime = System.currentTimeMillis();
		// The servlet and any later filters run inside this call; if it throws, no duration is
		// recorded.
		chain.doFilter(req, resp);
		long eTime = System.currentTimeMillis();
		long elapsedTime = eTime - sTime;
		// Non-HTTP requests are still timed, but the result is dropped.
		if (req instanceof HttpServletRequest) 
			RequestLogger.getLogger((HttpServletRequest)req).set(RequestLogger.LogBlock.DURATION, String.valueOf(elapsedTime));		
	}

	@Override
	public void init(FilterConfig conf) throws ServletException {
		
	}
	
	

}
