/*
 * Tests LogManager's file log, BXLUtility's properties, hex and byte helpers, and JQueue. The log
 * test writes to the real log path and deletes both the log and its backup in finally. The
 * properties test swaps the thread's context class loader and restores it in finally.
 */
package com.bixolon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Logging and utilities.
 */
public class UtilityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logLinesAreEscapedAndTheOldLogKept() throws Exception {
		LogManager log = LogManager.getInstance();
		File file = new File(log.getIniFile());
		File backup = new File(log.getIniFile() + ".bak");
		// Seeds the log so startLogMan must move this content to the .bak file.
		Files.write(file.toPath(), "previous run\n".getBytes());
		try {
			log.SetLogPrefix("PC", "POS", "P");
			log.startLogMan();
			log.writeError(111, 2, "a\tb\nc");
			// The test polls up to 5 s for the log file, then waits 200 ms more before stopping
			// the log.
			long end = System.currentTimeMillis() + 5000;
			while (!file.exists() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			Thread.sleep(200);
			log.stopLogMan();
			assertEquals("previous run\n", new String(Files.readAllBytes(backup.toPath())));
			List<String> lines = Files.readAllLines(file.toPath());
			String last = lines.get(lines.size() - 1);
			// Tab and newline come out as %09 and %0a, and the fields are joined with |.
			assertTrue(last, last.endsWith("|3|PC|POS|P|111|2|a%09b%0ac"));
		} finally {
			file.delete();
			backup.delete();
		}
	}

	@Test
	public void propertiesAreWrittenAndReadThroughTheClassLoader() throws Exception {
		File properties = new File(folder.getRoot(), "printer.properties");
		BXLUtility.writeProperties(properties.getPath(), "model", "SPP-R200II");
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		// Before the loader swap the temporary folder is not on the lookup path, so the default
		// comes back.
		assertEquals("default", BXLUtility.getPropertiesValue("printer.properties", "model", "default"));
		try (CustomClassLoader loader = new CustomClassLoader(new URL[] { folder.getRoot().toURI().toURL() }, original)) {
			thread.setContextClassLoader(loader);
			assertEquals("SPP-R200II", BXLUtility.getPropertiesValue("printer.properties", "model", "default"));
			// A missing key in a file that was found gives null, not the default.
			assertNull(BXLUtility.getPropertiesValue("printer.properties", "port", "default"));
		} finally {
			thread.setContextClassLoader(original);
		}
	}

	@Test
	public void hexAndByteHelpers() {
		assertEquals(31, BXLUtility.hexStringToInt("0x1F"));
		// Without the 0x prefix the string is read as decimal.
		assertEquals(31, BXLUtility.hexStringToInt("31"));
		try {
			BXLUtility.hexStringToInt("zz");
			// Unparsable input surfaces as ClassCastException.
			fail("parsed");
		} catch (ClassCastException e) {
		}
		assertArrayEquals(new byte[] { 1, 2, 3 }, BXLUtility.insertTail(new byte[] { 1, 2 }, new byte[] { 3 }));
		assertArrayEquals(new byte[] { 3 }, BXLUtility.insertTail(null, new byte[] { 3 }));
		assertArrayEquals(new byte[] { 3, 4 }, BXLUtility.subBytes(new byte[] { 1, 2, 3, 4 }, 2, 2));
		// A range running past the end (2 + 3 > 4) gives an empty array.
		assertArrayEquals(new byte[0], BXLUtility.subBytes(new byte[] { 1, 2, 3, 4 }, 2, 3));
	}

	@Test
	public void queueOrder() {
		JQueue queue = new JQueue();
		queue.addLast("b");
		queue.addFirst("a");
		queue.addLast("c");
		// The clone keeps all three items after the original is emptied.
		JQueue copy = queue.clone();
		assertEquals("a", queue.pop());
		// After "a" is popped the queue is [b, c], so index 1 removes "c".
		assertEquals("c", queue.pop(1));
		assertEquals("b", queue.getFirst());
		assertEquals(1, queue.getLength());
		queue.clear();
		assertTrue(queue.isEmpty());
		assertNull(queue.pop());
		assertFalse(copy.isEmpty());
		assertEquals(3, copy.getLength());
	}
}
