/*
 * Exercises the file helpers in a JUnit temporary folder: write, copy, move and delete for files
 * and folders, size formatting and MD5 of a file.
 */
package tv.newtv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copiesMovesAndDeletesFilesAndFolders() throws Exception {
		String root = tmp.getRoot().getPath();
		File src = new File(root, "src");
		FileUtils.writeFile("a", root + "/src/a.txt");
		FileUtils.writeFile("old", root + "/src/sub/b.txt");
		// writeFile creates missing parent folders and replaces existing content: "old" is
		// overwritten by "b".
		FileUtils.writeFile("b", root + "/src/sub/b.txt");
		assertEquals("b", read(new File(src, "sub/b.txt")));

		assertTrue(FileUtils.copyFile(root + "/src/a.txt", root + "/x/y/a.txt", false));
		assertEquals("a", read(new File(root, "x/y/a.txt")));
		// Copying a source that does not exist returns false, even with the last flag set to true.
		assertFalse(FileUtils.copyFile(root + "/none.txt", root + "/x/none.txt", true));

		assertTrue(FileUtils.copyDirectory(src.getPath(), root + "/copy", false));
		assertEquals("b", read(new File(root, "copy/sub/b.txt")));
		// A second copy of the folder onto the now existing copy, with the flag false, is refused.
		assertFalse(FileUtils.copyDirectory(src.getPath(), root + "/copy", false));

		// Moving into root + "/moved" keeps the file name, so the file ends up at moved/a.txt.
		assertTrue(FileUtils.moveFile(root + "/copy/a.txt", root + "/moved"));
		assertEquals("a", read(new File(root, "moved/a.txt")));
		assertFalse(new File(root, "copy/a.txt").exists());

		assertTrue(FileUtils.moveDirectory(src.getPath(), root + "/dest"));
		assertEquals("b", read(new File(root, "dest/sub/b.txt")));
		assertFalse(src.exists());

		FileUtils.delFolder(root + "/dest" + File.separator);
		assertFalse(new File(root, "dest").exists());
		// delAllFile empties the folder but keeps it, while delFolder above removes the folder
		// itself.
		FileUtils.delAllFile(root + "/copy");
		assertTrue(new File(root, "copy").exists());
		assertEquals(0, new File(root, "copy").list().length);
		assertTrue(FileUtils.deleteFile(root + "/moved/a.txt"));
		// Deleting the same path twice gives true, then false once the file is gone.
		assertFalse(FileUtils.deleteFile(root + "/moved/a.txt"));
	}

	@Test
	public void formatsSizesAndHashesFiles() throws Exception {
		// Two decimals and a unit letter; for example 1536 bytes is 1536/1024 = 1.50 in K.
		assertEquals("512.00B", FileUtils.formatFileSize(512));
		assertEquals("1.50K", FileUtils.formatFileSize(1536));
		assertEquals("3.00M", FileUtils.formatFileSize(3L * 1048576));
		assertEquals("2.00G", FileUtils.formatFileSize(2L * 1073741824));

		File abc = tmp.newFile("abc");
		Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.getFileMD5String(abc));

		byte[] big = new byte[3000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		File file = tmp.newFile("big");
		Files.write(file.toPath(), big);
		// The expected value is Java's own MD5 of the 3000 bytes, written as 32 lower-case hex
		// digits with leading zeros kept.
		String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(big)));
		assertEquals(expected, FileUtils.getFileMD5String(file));
	}
}
