/*
 * Stream and archive helpers: extract a zip into a folder, write one input stream as a
 * single-entry zip, copy a stream to a file, or delete a file. All of them share one 1 MiB buffer
 * size.
 */
package com.bellerio.haoting.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * Used both for byte arrays and for stream buffers, so each extracted entry allocates about 2
	 * MiB.
	 */
	private static final int BUFFER = 1024 * 1024;

	/**
	 * filePath is joined to entry names directly and should end with a separator. Returns true
	 * only when every entry was handled. Any exception is logged and returns false, leaving the
	 * entries extracted so far on disk.
	 */
	public  static boolean upZipFile(String fileName, String filePath) {
		try {
			ZipFile zipFile = new ZipFile(fileName);
			Enumeration emu = zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				File file = new File(filePath + entry.getName());
				// Entries that resolve outside the target folder, such as "../x", are skipped
				// without notice.
				if (!isInsideFolder(filePath, file)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				BufferedInputStream bis = new BufferedInputStream(zipFile
						.getInputStream(entry));
				// File entries can appear without a directory entry before them, so missing
				// parents are created here.
				File parent = file.getParentFile();
				if (parent != null && (!parent.exists())) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);

				byte[] data = new byte[BUFFER];

				int count;

				while ((count = bis.read(data, 0, BUFFER)) != -1) {

					bos.write(data, 0, count);

				}

				bos.flush();

				bos.close();

				bis.close();
			}
			zipFile.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	private static boolean isInsideFolder(String filePath, File file)
			throws IOException {
		// An empty filePath means the current directory. Canonical paths resolve ".." and links,
		// and the trailing separator stops "/data/out" from matching "/data/outside/x".
		String base = new File(filePath.length() == 0 ? "." : filePath)
				.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	public static void zipFile(InputStream is,
			String rootpath) {
		try {
			FileOutputStream dest = new FileOutputStream(rootpath);

			// get a ZipOutputStream

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			byte data[] = new byte[BUFFER];

			BufferedInputStream origin = new BufferedInputStream(is,

			BUFFER);

			// The single entry always has this fixed name, whatever the input stream holds.
			ZipEntry entry = new ZipEntry("slimbeauty.db");

			out.putNextEntry(entry);

			int count;

			while ((count = origin.read(data, 0, BUFFER)) != -1) {

				out.write(data, 0, count);

			}

			origin.close();

			out.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		file.delete();
	}

	/**
	 * Unlike zipFile, this method lets exceptions reach the caller. The finally block closes the
	 * caller's input stream as well as the output file.
	 */
	public static void copyFile(InputStream is, String rootPath)
			throws Exception {
		// 缓冲
		FileOutputStream dest = new FileOutputStream(rootPath);
		byte data[] = new byte[BUFFER];
		BufferedInputStream origin = new BufferedInputStream(is,
		BUFFER);
		int count;
		try {
			while ((count = origin.read(data, 0, BUFFER)) != -1) {
				dest.write(data, 0, count);
			}
		} finally {
			origin.close();
			dest.close();
		}
	}

}
