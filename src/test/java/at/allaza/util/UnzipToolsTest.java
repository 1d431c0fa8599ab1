/*
 * Tests zip helpers by writing archives into a JUnit temp directory and then listing or extracting
 * them. The zip helper takes name and text pairs, writes each as an entry and closes the archive
 * before returning its path, so each test reads a finished file. Names ending in "/" with empty
 * text make folder entries. The tests cover listing, streaming one entry, extracting everything, a
 * folder or a single file, closing the archive after each call, and refusing entries that would
 * land outside the target.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnzipToolsTest {

	/**
	 * JUnit injects a new temp directory for each test.
	 */
	@TempDir
	File dir;

	private String zip(String... namesAndTexts) throws IOException {
		String zip = new File(dir, "a.zip").getPath();
		try (ZipOutputStream out = UnzipTools.createNewZipArchive(zip)) {
			// Arguments alternate name and text, so they come in pairs.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				UnzipTools.writeStreamIntoZipFile(out, namesAndTexts[i], new ByteArrayInputStream(namesAndTexts[i + 1].getBytes()));
			}
		}
		return zip;
	}

	/**
	 * Reads with the platform charset, matching the getBytes call used when writing.
	 */
	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(dir, path).toPath()));
	}

	@Test
	void writeListAndExtract() throws IOException {
		String zip = zip("lib/", "", "lib/conf/a.xml", "A", "root.txt", "R");
		// With "lib/" and true, only the file below lib/ is listed, and without the prefix.
		assertArrayEquals(new String[] {"conf/a.xml"}, UnzipTools.getFileList(zip, "lib/", true));
		// A "file:" prefix on the path is accepted, and with false only "lib" is listed, not
		// root.txt.
		assertArrayEquals(new String[] {"lib"}, UnzipTools.getFileList("file:" + zip, null, false));
		try (InputStream in = UnzipTools.openStreamFromZipEntry(zip, "root.txt")) {
			assertEquals("R", new String(in.readAllBytes()));
		}

		// The count of 3 covers every entry, folder entry included.
		assertEquals(3, UnzipTools.extractCompleteZip(zip, new File(dir, "all").getPath()));
		assertEquals("A", read("all/lib/conf/a.xml"));
		// Extracting "conf" drops the folder path, so a.xml lands directly in the target.
		UnzipTools.extractFolderFromZip(zip, "conf", new File(dir, "flat").getPath(), false);
		assertEquals("A", read("flat/a.xml"));
		// A single file lands under its bare name, not its archive path.
		UnzipTools.extractFileFromZip(zip, "lib/conf/a.xml", new File(dir, "one").getPath(), false);
		assertEquals("A", read("one/a.xml"));
	}

	@Test
	void flattenedFolderIsExtractedFromAZipWithFolderEntries() throws IOException {
		String zip = zip("docs/", "", "docs/readme.txt", "R", "docs/sub/", "", "docs/sub/deep.txt", "D");
		// Folders nested below the chosen one keep their relative path, so deep.txt goes to sub/.
		UnzipTools.extractFolderFromZip(zip, "docs", new File(dir, "a").getPath(), false);
		assertEquals("R" + "D", read("a/readme.txt") + read("a/sub/deep.txt"));
		// Naming a nested folder extracts only what is inside it.
		UnzipTools.extractFolderFromZip(zip, "docs/sub", new File(dir, "b").getPath(), false);
		assertEquals("D", read("b/deep.txt"));
		// The target may itself sit below folders named like the archive path.
		UnzipTools.extractFolderFromZip(zip, "docs/sub", new File(dir, "docs/sub/out").getPath(), false);
		assertEquals("D", read("docs/sub/out/deep.txt"));
	}

	@Test
	void entryAtTheArchiveRootIsExtracted() throws IOException {
		String zip = zip("root.txt", "R");
		UnzipTools.extractFileFromZip(zip, "root.txt", new File(dir, "one").getPath(), false);
		assertEquals("R", read("one/root.txt"));
		UnzipTools.unzipFile(zip, new File(dir, "two").getPath());
		assertEquals("R", read("two/root.txt"));
		// The name "root" matches the root-level entry root.txt, which is extracted.
		UnzipTools.extractFolderFromZip(zip, "root", new File(dir, "three").getPath(), false);
		assertEquals("R", read("three/root.txt"));
	}

	@Test
	void theArchiveIsClosedAfterEachCall() throws IOException {
		String zip = zip("lib/a.txt", "A");
		// The count of open descriptors under /proc/self/fd, a Linux path, must stay equal after
		// each call, including a call for a missing entry.
		int open = new File("/proc/self/fd").list().length;
		UnzipTools.extractFileFromZip(zip, "lib/a.txt", new File(dir, "one").getPath(), true);
		UnzipTools.extractFileFromZip(zip, "missing.txt", new File(dir, "one").getPath(), true);
		assertEquals(open, new File("/proc/self/fd").list().length);
		UnzipTools.extractFolderFromZip(zip, "lib", new File(dir, "two").getPath(), true);
		assertEquals(open, new File("/proc/self/fd").list().length);
		UnzipTools.getFileList(zip, null, true);
		assertEquals(open, new File("/proc/self/fd").list().length);
		UnzipTools.unzipFile(zip, new File(dir, "three").getPath());
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	@Test
	void entriesLeavingTheDestinationAreRefused() throws IOException {
		String out = new File(dir, "out").getPath();
		// An entry named with ../ fails with IOException, and nothing is written next to the
		// target.
		assertThrows(IOException.class, () -> UnzipTools.extractCompleteZip(zip("../evil.txt", "E"), out));
		assertFalse(new File(dir, "evil.txt").exists());
		// A run of ../ steps deeper than the whole path is refused as well.
		assertThrows(IOException.class, () -> UnzipTools.extractCompleteZip(zip("../".repeat(40) + "evil.txt", "E"), out));
	}
}
