/*
 * Tests UsersDAO. save is checked as create-or-update: a second save with the same name and email
 * changes the stored user rather than adding one. Users are looked up by id, email, access key,
 * access/secret key pair and name. createUser, getUsers and both forms of removeUser are checked,
 * as are two users sharing one name and main's output. The run suffix keeps names, keys and email
 * unique across runs.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import support.Stdout;

public class UsersDAOTest {

	private UsersDAO dao = new UsersDAO();
	private String run = Long.toString(System.nanoTime(), 36);

	@Test
	public void saveCreatesThenUpdates() {
		Users created = dao.save("u" + run, "pw", "", "", "active", "ak" + run, "sk" + run, run + "@mail");
		// A new user gets 20 GiB of storage: 20 × 1024³ = 21474836480.
		assertEquals(Long.valueOf(20L * 1024 * 1024 * 1024), created.getMaxStorage());
		assertEquals(created.getUserId(), dao.findUserByEmail(run + "@mail").getUserId());
		dao.save("u" + run, "pw2", "", "notes", "blocked", "ak2" + run, "sk2" + run, run + "@mail");
		Users stored = dao.findUser(created.getUserId());
		assertEquals("pw2", stored.getUserPass());
		assertEquals("blocked", stored.getUserStatus());
		// save takes no monitor setting, yet the stored user reads "on".
		assertEquals("on", stored.getMonitorSetting());
		assertEquals(stored.getUserId(), dao.findUserByAccessKey("ak2" + run).getUserId());
		assertEquals(stored.getUserId(), dao.findUserByAccessKeyAndSecureSecureKey("ak2" + run, "sk2" + run).getUserId());
		// The key-pair lookup needs both keys to match; with the old secret it returns null.
		assertNull(dao.findUserByAccessKeyAndSecureSecureKey("ak2" + run, "sk" + run));
		assertEquals(stored.getUserId(), dao.findUserByEmail(run + "@mail").getUserId());
		assertNull(dao.findUserByUsername("none" + run));
	}

	@Test
	public void createListAndRemove() {
		Users user = new Users();
		user.setUserName("c" + run);
		dao.createUser(user);
		assertTrue(dao.getUsers().stream().anyMatch(u -> u.getUserId().equals(user.getUserId())));
		// The user is removed by entity first. Removing by id afterwards targets a user that is
		// already gone and must not throw.
		dao.removeUser(user);
		assertNull(dao.findUser(user.getUserId()));
		dao.removeUser(user.getUserId());
	}

	@Test
	public void twoUsersOfOneNameAreNotFoundAndHoldNoConnection() {
		// Two users are created with the same name. findUserByUsername then returns null for that
		// name, and repeating the lookup eleven times shows each such lookup hands its connection
		// back.
		for (int i = 0; i < 2; i++) {
			Users twin = new Users();
			twin.setUserName("twin" + run);
			dao.createUser(twin);
		}
		// more lookups than the pool's 10 connections
		for (int i = 0; i < 11; i++)
			assertNull(dao.findUserByUsername("twin" + run));
	}

	@Test
	public void mainPrintsTheUserOfAccessKey333333() throws Exception {
		// main prints the user whose access key is 333333. The test creates that user when
		// missing, with an empty secret and email.
		if (dao.findUserByAccessKey("333333") == null)
			dao.save("key333333", "pw", "", "", "active", "333333", "", "");
		String name = dao.findUserByAccessKey("333333").getUserName();
		String printed = Stdout.of(() -> UsersDAO.main(new String[0]));
		// Output is trimmed because main's println adds a line break.
		assertEquals(name, printed.trim());
	}
}
