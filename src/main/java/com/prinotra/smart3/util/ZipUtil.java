/*
 * Packs a file or directory tree into a zip archive and extracts archives into a directory. zip
 * checks its arguments and opens the output stream chain; zipEntry walks the tree recursively,
 * naming entries by their path relative to the source; add writes one entry in fixed-size chunks.
 * unzip reads entries in order, skips any that resolve outside the destination, creates
 * directories and writes files through unzipEntry.
 */
package com.prinotra.smart3.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * Level 0 applies no compression to the entry data.
	 */
	private static final int COMPRESSION_LEVEL = 0;
	private static final int BUFFER_SIZE = 2048;

	public static void zip(String srcPath, String destPath) throws Exception {
		File srcFile = new File(srcPath);
		if (srcFile.isFile() || srcFile.isDirectory()) {
			// The destination must end in .zip in any case. A name with no dot compares the whole
			// name, so "out" fails and "out.ZIP" passes.
			String exp = destPath.substring(destPath.lastIndexOf(".") + 1);
			if (!exp.equalsIgnoreCase("zip")) {
				throw new Exception("Check exp of file.");
			}
		} else {
			throw new Exception("Can't find srcFile.");
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(destPath);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			zos.setLevel(COMPRESSION_LEVEL);
			zipEntry(srcFile, srcPath, zos);
			zos.finish();
		} finally {
			if (zos != null)
				zos.close();
			if (bos != null)
				bos.close();
			if (fos != null)
				fos.close();
		}
	}

	private static void zipEntry(File srcFile, String srcPath,
			ZipOutputStream zos) throws Exception {
		if (srcFile.isDirectory()) {
			// A directory named .metadata, in any case, is left out together with everything under
			// it.
			if (srcFile.getName().equalsIgnoreCase(".metadata")) {
				return;
			}
			File[] files = srcFile.listFiles();
			// An empty directory still gets an entry, named with a trailing slash to mark it as a
			// directory.
			if (files.length == 0) {
				String filePath = srcFile.getPath();
				// Entry names drop srcPath and the separator after it; e.g. srcPath /a/b and file
				// /a/b/c/d.txt give c/d.txt.
				filePath = filePath.substring(srcPath.length() + 1,
						filePath.length());
				add(srcFile, zos, filePath + "/");
			} else {
				for (int i = 0; i < files.length; i++) {
					zipEntry(files[i], srcPath, zos);
				}
			}
		} else {
			String filePath = srcFile.getPath();
			// A single file given as the source is stored under its own name.
			filePath = filePath.equals(srcPath) ? srcFile.getName()
					: filePath.substring(srcPath.length() + 1, filePath.length());
			add(srcFile, zos, filePath);
		}
	}

	private static void add(File file, ZipOutputStream zos, String entryFilePath)
			throws FileNotFoundException, IOException {
		BufferedInputStream bis = null;
		try {
			ZipEntry zipEntry = new ZipEntry(entryFilePath);
			// Entries carry the source file's modification time.
			zipEntry.setTime(file.lastModified());
			// A directory entry is left open here, and the next putNextEntry or finish closes it.
			zos.putNextEntry(zipEntry);
			// An empty directory's entry has no content to copy.
			if (file.isDirectory())
				return;
			byte[] buf = new byte[BUFFER_SIZE];
			bis = new BufferedInputStream(new FileInputStream(file));
			int count = 0;
			while (true) {
				count = bis.read(buf, 0, BUFFER_SIZE);
				if (count != -1) {
					zos.write(buf, 0, count);
				} else {
					break;
				}
			}
			zos.closeEntry();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and then rethrown, so the finally block in zip still closes the
			// streams.
			throw e;
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	public static void unzip(String zipPath, String destDir, boolean lowerCase)
			throws Exception {
		ZipInputStream zis = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipPath);
			zis = new ZipInputStream(fis);
			// Both paths are compared in canonical form, so .. segments and links are resolved
			// before the containment test.
			String destCanonical = new File(destDir).getCanonicalPath();
			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null) {
				String fileName = zipEntry.getName();
				// Lowercasing happens before the path is resolved, so the check and the written
				// file use the same name.
				if (lowerCase)
					fileName = fileName.toLowerCase();
				File file = new File(destDir, fileName);
				// skip entries that would be extracted outside destDir
				String fileCanonical = file.getCanonicalPath();
				if (!fileCanonical.equals(destCanonical)
						&& !fileCanonical.startsWith(destCanonical + File.separator)) {
					continue;
				}
				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					File parentFile = new File(file.getParent());
					// Creates every missing parent level, as archives need not hold directory
					// entries.
					parentFile.mkdirs();
					unzipEntry(zis, file);
				}
			}
		} finally {
			if (zis != null)
				zis.close();
			if (fis != null)
				fis.close();
		}
	}

	/**
	 * Reads only the current entry, because ZipInputStream.read returns -1 at its end, and creates
	 * or overwrites file.
	 */
	protected static File unzipEntry(ZipInputStream zis, File file)
			throws Exception {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			int count;
			byte[] buf = new byte[BUFFER_SIZE];
			while ((count = zis.read(buf)) != -1) {
				fos.write(buf, 0, count);
			}
		} finally {
			if (fos != null)
				fos.close();
		}
		return file;
	}

}
