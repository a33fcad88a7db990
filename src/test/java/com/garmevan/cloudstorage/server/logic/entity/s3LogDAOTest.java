/*
 * Tests s3LogDAO's save, findLog, getLogs and time-range queries over s3log rows. Each save uses a
 * nanosecond-based id and sleeps 5 ms first, so consecutive logs get distinct times. The range
 * queries take a from and a to bound, each inclusive and each optional as null. They also take a
 * result limit, where 0 means no limit, and a type filter given either as one string or as an
 * array.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class s3LogDAOTest {

	private s3LogDAO dao = new s3LogDAO();

	s3log save(String type) throws InterruptedException {
		// Ordering and bound checks below rely on consecutive saves getting different log times.
		Thread.sleep(5);
		return dao.save("log-" + System.nanoTime(), "payer", type, 12L, "notes", "p1", "p2", "bucket=b;key=k");
	}

	static List<String> ids(List<s3log> logs) {
		List<String> ids = new ArrayList<String>();
		for (s3log log : logs)
			ids.add(log.getLogId());
		return ids;
	}

	static List<String> ids(s3log... logs) {
		return ids(Arrays.asList(logs));
	}

	@Test
	public void saveFindAndList() throws Exception {
		s3log saved = save("GetObject");
		s3log found = dao.findLog(saved.getLogId());
		// The amount passed as 12L comes back as the string "12".
		assertEquals("12", found.getLogAmount());
		assertEquals("bucket=b;key=k", found.getLogParam3());
		// The stored time matches the time on the returned object to the millisecond.
		assertEquals(saved.getLogTime().getTime(), found.getLogTime().getTime());
		assertTrue(ids(dao.getLogs()).contains(saved.getLogId()));
		// Saving an existing id returns null and leaves the first row untouched, so its login
		// stays "payer".
		assertNull(dao.save(saved.getLogId(), "other", "PutObject", 1L, "", "", "", "bucket=b;key=k"));
		assertEquals("payer", dao.findLog(saved.getLogId()).getLogLogin());
	}

	@Test
	public void timeTypeAndLimitRules() throws Exception {
		s3log get1 = save("GetObject"), put = save("PutObject"), get2 = save("GetObject");
		Date from = get1.getLogTime(), to = get2.getLogTime();
		// newest first, both bounds inclusive; a type of two characters or fewer filters nothing
		assertEquals(ids(get2, put, get1), ids(dao.getLogsLimitByTime(from, to, 0, "")));
		assertEquals(ids(get2, get1), ids(dao.getLogsLimitByTime(from, to, 0, "GetObject")));
		// A limit of 1 keeps only the newest match.
		assertEquals(ids(get2), ids(dao.getLogsLimitByTime(from, to, 1, "GetObject")));
		// A null from leaves the start open. to at put's own time includes put, and the limit of 2
		// keeps put and get1.
		assertEquals(ids(put, get1), ids(dao.getLogsLimitByTime(null, put.getLogTime(), 2, (String) null)));
		// Moving each bound in by 1 ms drops get1 and get2, which shows that both ends are
		// inclusive.
		assertEquals(ids(put), ids(dao.getLogsLimitByTime(new Date(from.getTime() + 1), new Date(to.getTime() - 1), 0, "")));

		// A null to leaves the end open, and the array filter accepts any listed type.
		assertEquals(ids(get2, put), ids(dao.getLogsLimitByTime(put.getLogTime(), null, 0, new String[] { "GetObject",
				"PutObject" })));
		assertEquals(ids(put), ids(dao.getLogsLimitByTime(from, to, 0, new String[] { "PutObject" })));
		// A null array filters nothing, so the limit of 2 keeps the two newest logs.
		assertEquals(ids(get2, put), ids(dao.getLogsLimitByTime(from, to, 2, (String[]) null)));
	}
}
