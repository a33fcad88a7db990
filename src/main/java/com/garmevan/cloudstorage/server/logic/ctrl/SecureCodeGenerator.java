/*
 * Turns input text into a lowercase hex-style code. generate picks either a digest (MD5, SHA-1,
 * SHA-256 or SHA-512) of the text's bytes or a fresh random AES key that ignores the text. convert
 * then spells out the bytes with two symbols each. An unmatched type or an unavailable algorithm
 * yields the empty string.
 */
package com.garmevan.cloudstorage.server.logic.ctrl;

import com.garmevan.cloudstorage.shared.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.KeyGenerator;

public class SecureCodeGenerator {
	public static final String GEN_TYPE_MD5 = "type_md5";
	public static final String GEN_TYPE_KEY = "type_key";
	public static final String GEN_TYPE_SHA = "type_sha";
	public static final String GEN_TYPE_SHA_2_256 = "sha_256";
	public static final String GEN_TYPE_SHA_2_512 = "sha_512";
	/**
	 * Symbols for the values 0 to 15; convert indexes this array with each half of a byte.
	 */
	private static final String digits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
	
	public static String generate(String src, String type) {
		String dst = "";
		try {
			if (GEN_TYPE_KEY.equals(type)) {
				// src is not used in this branch; each call yields a newly generated random key.
				KeyGenerator keygen = KeyGenerator.getInstance("AES");
				byte[] bytes = keygen.generateKey().getEncoded();
				Utils.log(SecureCodeGenerator.class, "We generate AES in length="+bytes.length);
				dst = convert(bytes);	
			} else	if (GEN_TYPE_MD5.equals(type)) {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so non-ASCII input can hash
				// differently across machines; a null src throws NullPointerException.
				md.update(src.getBytes());
				byte[] bytes = md.digest();
				Utils.log(SecureCodeGenerator.class, "We generate MD5 in length="+bytes.length);
				dst = convert(bytes);
			} else if (GEN_TYPE_SHA.equals(type)) {
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(src.getBytes());
				byte[] bytes = md.digest();
				Utils.log(SecureCodeGenerator.class, "We generate SHA-1 in length="+bytes.length);
				dst = convert(bytes);
			}
			else if (GEN_TYPE_SHA_2_256.equals(type)) {
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				md.update(src.getBytes());
				byte[] bytes = md.digest();
				Utils.log(SecureCodeGenerator.class, "We generate SHA-256 in length="+bytes.length);
				dst = convert(bytes);
			}
			else if (GEN_TYPE_SHA_2_512.equals(type)) {
				MessageDigest md = MessageDigest.getInstance("SHA-512");
				md.update(src.getBytes());
				byte[] bytes = md.digest();
				Utils.log(SecureCodeGenerator.class, "We generate SHA-512 in length="+bytes.length);
				dst = convert(bytes);
			}
		} catch (NoSuchAlgorithmException e) {
			
				// The failure is only printed, and generate then returns the empty string.
				e.printStackTrace();
		}
		return dst;
	}

	public static void main(String args[]) {
		String sha = SecureCodeGenerator.generate("demo", "type_sha");
		System.out.println("key="+sha+", length=" + sha.length());

		String md5 = SecureCodeGenerator.generate("demo", "type_md5");
		System.out.println("key="+md5+", length=" + md5.length());
		
		String key = SecureCodeGenerator.generate("demo", "type_key");
		System.out.println("key="+key+", length=" + key.length());

		String sha_256 = SecureCodeGenerator.generate("demo", "sha_256");
		System.out.println("key="+sha_256+", length=" + sha_256.length());
		
		String sha_512 = SecureCodeGenerator.generate("demo", "sha_512");
		System.out.println("key="+sha_512+", length=" + sha_512.length());
	}

	/**
	 * Picks two random characters of src2 and replaces each match of the first in src1 with the
	 * second. replaceAll reads the first as a regular expression, and an empty src2 makes nextInt
	 * throw.
	 */
	private static String mix(final String src1, final String src2) {
		String dst = "";
		final int seed1 = (new Random()).nextInt(src2.length());
		final String v1 = src2.substring(seed1, seed1 + 1);
		final int seed2 = (new Random()).nextInt(src2.length());
		final String v2 = src2.substring(seed2, seed2 + 1);
		dst = src1.replaceAll(v1, v2);
		return dst;
	}

	private static String convert(byte[] bytes) {
		String retval = "";
		// Each byte writes its low four bits first, then the high four: 0xA5 (165) gives 165 % 16
		// = 5 and 165 / 16 = 10, so "5a", the reverse of usual hex order. The output is twice the
		// byte count long.
		for (int b : bytes) {
			b &= 0xFF;
			int d1 = b % digits.length;
			int d2 = b / digits.length % digits.length;
			retval += digits[d1] + digits[d2];
		}
		return retval;
	}

}
