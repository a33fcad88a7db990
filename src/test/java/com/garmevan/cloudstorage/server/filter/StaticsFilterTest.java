/*
 * Starts an embedded Jetty server with two filters and a servlet that sleeps for 100 ms, then
 * makes two requests, one after the other. The Keeper filter wraps StaticsFilter, so it collects
 * each request's RequestLogger after StaticsFilter has finished with it. The test then checks that
 * each logger kept its action, kept a null size and recorded a duration of at least 100 ms, and
 * that printAll writes out the action and duration.
 */
package com.garmevan.cloudstorage.server.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmevan.cloudstorage.server.logic.ctrl.RequestLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import support.Stdout;

public class StaticsFilterTest {

	/**
	 * Written on Jetty's request threads and read on the test thread, so it uses a thread-safe
	 * list. It is static and never cleared, so the count of 2 below holds only while this is the
	 * only test that sends requests.
	 */
	static final List<RequestLogger> loggers = new CopyOnWriteArrayList<RequestLogger>();

	/**
	 * Outside StaticsFilter: keeps each request's logger once the request is done.
	 */
	public static class Keeper implements Filter {
		public void init(FilterConfig conf) {
		}

		public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException,
				ServletException {
			// The logger is collected only after the chain returns, once StaticsFilter and the
			// servlet have both finished with the request.
			chain.doFilter(req, resp);
			loggers.add(RequestLogger.getLogger((HttpServletRequest) req));
		}

		public void destroy() {
		}
	}

	public static class Slow extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Sets ACTION to the request path ("/one" or "/two") and sets SIZE to null explicitly,
			// which the test later expects to read back as null.
			RequestLogger.getLogger(req).set(RequestLogger.LogBlock.ACTION, req.getPathInfo());
			RequestLogger.getLogger(req).set(RequestLogger.LogBlock.SIZE, null);
			try {
				// The sleep makes each request last at least 100 ms, which is the lower bound
				// asserted for DURATION.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			resp.getWriter().print("done");
		}
	}

	@Test
	public void recordsEachRequestsDuration() throws Exception {
		// Port 0 makes Jetty pick a free port; the real port is read from the connector after
		// start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// Keeper is added before StaticsFilter, so it runs outside it: Keeper's code after
		// chain.doFilter runs only after StaticsFilter has finished.
		context.addFilter(new FilterHolder(new Keeper()), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(StaticsFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new Slow()), "/*");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			// Each response is read in full and its stream closed before the next request is sent,
			// so the loggers arrive in the order /one, /two.
			for (String path : new String[] { "/one", "/two" }) {
				InputStream in = new URL("http://localhost:" + port + path).openStream();
				in.readAllBytes();
				in.close();
			}
		} finally {
			// In finally, so the server stops even if a request fails. Every logger has been added
			// by the time stop returns, because each response was read completely.
			server.stop();
		}
		assertEquals(2, loggers.size());
		assertEquals("/one", loggers.get(0).get(RequestLogger.LogBlock.ACTION));
		assertEquals("/two", loggers.get(1).get(RequestLogger.LogBlock.ACTION));
		for (RequestLogger logger : loggers) {
			assertTrue(Long.parseLong(logger.get(RequestLogger.LogBlock.DURATION)) >= 100);
			assertNull(logger.get(RequestLogger.LogBlock.SIZE));
		}
		// Stdout.of returns what printAll writes to standard output, so the test can check the
		// text for the action and duration entries.
		String printed = Stdout.of(() -> loggers.get(0).printAll());
		assertTrue(printed, printed.contains("log.action=/one") && printed.contains("log.duration="));
	}
}
