/*
 * Checks the edge cases of IsMobileNo's phone and password rules and how JsonUtils's readers
 * handle nulls, with no Robolectric and no server.
 */
package com.wellebex.medutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellebex.lib.util.IsMobileNo;

import org.json.JSONObject;
import org.junit.Test;

public class InputRulesTest {

	@Test
	public void mobileNumbersAndPasswords() {
		assertTrue(IsMobileNo.isMobileNo("13800000001"));
		// A second digit of 2 fails, and so does a 10-digit number; null gives false rather than
		// throwing.
		assertFalse(IsMobileNo.isMobileNo("12800000001"));
		assertFalse(IsMobileNo.isMobileNo("1380000000"));
		assertFalse(IsMobileNo.isMobileNo(null));
		// Passwords of 6 and 16 characters pass, 5 and 17 characters fail, and a password with a
		// space fails.
		assertTrue(IsMobileNo.isPassword("abc123"));
		assertTrue(IsMobileNo.isPassword("abcdefgh12345678"));
		assertFalse(IsMobileNo.isPassword("abc12"));
		assertFalse(IsMobileNo.isPassword("abcdefgh123456789"));
		assertFalse(IsMobileNo.isPassword("abc 123"));
	}

	@Test
	public void jsonReadsAreNullSafe() throws Exception {
		JSONObject json = new JSONObject("{\"n\":\"12\",\"s\":null,\"o\":{\"a\":1},\"b\":\"true\"}");
		// A numeric string reads as its int, and a missing key reads as 0.
		assertEquals(12, JsonUtils.getInt(json, "n"));
		assertEquals(0, JsonUtils.getInt(json, "missing"));
		// A JSON null and a null object both give null.
		assertNull(JsonUtils.getStr(json, "s"));
		assertNull(JsonUtils.getStr(null, "n"));
		// getStr returns an object value as its JSON text, but getJson gives null for a string
		// value.
		assertEquals("{\"a\":1}", JsonUtils.getStr(json, "o"));
		assertNull(JsonUtils.getJson(json, "n"));
		// The string "true" reads as true, and a missing key gives the default.
		assertTrue(JsonUtils.getBoolean(json, "b", false));
		assertTrue(JsonUtils.getBoolean(json, "missing", true));
	}
}
