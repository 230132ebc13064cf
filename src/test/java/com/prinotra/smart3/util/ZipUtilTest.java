package com.prinotra.smart3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Round-trips files through ZipUtil.zip and ZipUtil.unzip inside a JUnit temporary folder. A
 * single file must come back with its contents, and so must a folder holding a nested file and an
 * empty nested folder, both at the same relative paths.
 */
public class ZipUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Zips src, unzips the archive into a new folder and returns that folder. */
	File roundTrip(File src) throws Exception {
		// The archive sits in the temporary root beside the source. roundTrip works once per test,
		// because newFolder("dest") throws when that folder already exists.
		String zip = new File(tmp.getRoot(), "out.zip").getPath();
		ZipUtil.zip(src.getPath(), zip);
		File dest = tmp.newFolder("dest");
		ZipUtil.unzip(zip, dest.getPath(), false);
		return dest;
	}

	static File write(File file, String text) throws Exception {
		// The parent folders are created first, since Files.write fails when the parent of a
		// nested path such as Image/Bg is missing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void singleFileIsStoredUnderItsName() throws Exception {
		File dest = roundTrip(write(new File(tmp.getRoot(), "note.txt"), "hello"));
		// The single file has to land directly in dest under its own name, with no folder prefix.
		assertEquals("hello", read(new File(dest, "note.txt")));
	}

	@Test
	public void projectFolderComesBackOutWithFilesAndFoldersTwoDeep() throws Exception {
		File project = tmp.newFolder("robot");
		write(new File(project, "Image/Bg/sky.jpg"), "sky");
		// This folder holds no file, so the test passes only if the archive stores the empty
		// folder itself.
		new File(project, "Video/Clips").mkdirs();
		File dest = roundTrip(project);
		// The paths are checked under dest itself, so the folder's contents come out relative to
		// it and "robot" is not a level in the output.
		assertEquals("sky", read(new File(dest, "Image/Bg/sky.jpg")));
		assertTrue(new File(dest, "Video/Clips").isDirectory());
	}
}
