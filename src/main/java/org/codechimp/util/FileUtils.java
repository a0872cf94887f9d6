/*
 * Reads a file fully into memory in 4096-byte chunks and decodes the bytes as UTF-8 only at the
 * end, so a multi-byte character split across chunks still decodes.
 */
package org.codechimp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	public static String readTextFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			// Closing in finally releases the file even when a read or the decode throws.
			in.close();
		}
	}
}
