/*
 * Reads a whole file into memory as bytes or as UTF-8 text; getKey and unencrypt are the entry
 * points for encrypted books.
 */
package com.neusoft.neuchild.epubreader.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads book files whole. Encrypted books (a config.xml beside the content) need the engine's
 * page cipher, which is not part of this build: unencrypt refuses them.
 */
public class FileUtil {

	public static byte[] readFileByBytes(String path) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed in finally even when a read throws.
			is.close();
		}
	}

	public static String readFileByString(String path) throws IOException {
		return new String(readFileByBytes(path), "UTF-8");
	}

	/**
	 * The key material of an encrypted book: its config.xml as read.
	 */
	public static String getKey(String config) {
		// Returns the config text unchanged as the key.
		return config;
	}

	public static byte[] unencrypt(byte[] data, String key) throws IOException {
		// Every call throws, so an encrypted page reaches callers through the same IOException
		// path as an unreadable file.
		throw new IOException("encrypted EPUB pages cannot be read: the page cipher is not available");
	}
}
