/*
 * Tests SecureCodeGenerator in two ways: through main, whose printed text is captured with Stdout,
 * and through generate with a digest type, an unknown type and the key type.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import support.Stdout;

public class SecureCodeGeneratorTest {

	@Test
	public void mainPrintsFiveCodes() throws Exception {
		String printed = Stdout.of(() -> SecureCodeGenerator.main(new String[0]));
		for (String length : new String[] { "length=40", "length=32", "length=64", "length=128" })
			assertTrue(printed, printed.contains(length));
		// Splitting on "key=" gives one more piece than there are occurrences, hence the minus
		// one; five pieces past the first means five printed codes.
		assertEquals(5, printed.split("key=").length - 1);
	}

	@Test
	public void digestsGiveLowNibbleFirst() {
		// MD5("demo") is fe01ce2a7fbac8fafaed7c982a04e229
		assertEquals("ef10eca2f7ab8cafafdec789a2402e92", SecureCodeGenerator.generate("demo", "type_md5"));
		// A type string that generate does not recognise yields the empty string rather than an
		// exception.
		assertEquals("", SecureCodeGenerator.generate("demo", "unknown"));
		// The key type ignores its input, here null, and gives 32 characters that differ between
		// two calls.
		String key = SecureCodeGenerator.generate(null, SecureCodeGenerator.GEN_TYPE_KEY);
		assertEquals(32, key.length());
		assertNotEquals(key, SecureCodeGenerator.generate(null, SecureCodeGenerator.GEN_TYPE_KEY));
	}
}
