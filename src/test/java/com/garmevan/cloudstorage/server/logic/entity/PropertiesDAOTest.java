/*
 * Tests PropertiesDAO's key/value round trip and its main, which prints the stored
 * "lastCacheUpdate" value.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;

import support.Stdout;

public class PropertiesDAOTest {

	@Test
	public void setThenGet() {
		PropertiesDAO dao = new PropertiesDAO();
		// The nanosecond suffix makes the key new, so the first lookup must return null.
		String key = "test-" + System.nanoTime();
		assertNull(dao.getPropertyByKey(key));
		Properties property = new Properties();
		property.setKey(key);
		property.setValue("one");
		dao.setPropertyByKey(property);
		// The property is reloaded before the second set, so the update goes through the entity
		// the DAO returned.
		property = dao.getPropertyByKey(key);
		property.setValue("two");
		dao.setPropertyByKey(property);
		assertEquals("two", dao.getPropertyByKey(key).getValue());
	}

	@Test
	public void mainPrintsTheTimeStoredBefore() throws Exception {
		// This first run makes sure a lastCacheUpdate value exists. The second run must print
		// exactly the value read between the two runs, that is, what was stored before it started.
		PropertiesDAO.main(new String[0]);
		String stored = new PropertiesDAO().getPropertyByKey("lastCacheUpdate").getValue();
		String printed = Stdout.of(() -> PropertiesDAO.main(new String[0]));
		assertEquals(stored, printed.trim());
	}
}
