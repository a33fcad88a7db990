package com.garmevan.cloudstorage.server.logic.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PropertiesDAOTest {

	@Test
	public void setThenGet() {
		PropertiesDAO dao = new PropertiesDAO();
		String key = "test-" + System.nanoTime();
		assertNull(dao.getPropertyByKey(key));
		Properties property = new Properties();
		property.setKey(key);
		property.setValue("one");
		dao.setPropertyByKey(property);
		property = dao.getPropertyByKey(key);
		property.setValue("two");
		dao.setPropertyByKey(property);
		assertEquals("two", dao.getPropertyByKey(key).getValue());
	}

	@Test
	public void mainPrintsTheTimeStoredBefore() {
		PropertiesDAO.main(new String[0]);
		String stored = new PropertiesDAO().getPropertyByKey("lastCacheUpdate").getValue();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			PropertiesDAO.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(stored, buffer.toString().trim());
	}
}
