/*
 * Checks small support classes one at a time: BufferedOutput with a stream and a mirror, the local
 * file system, page-backed and in-memory record pointers, the pair adapters, and cloning of
 * ConnectionSettings.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildingBlocksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Records flush and close instead of performing them, so the test can see which calls
	 * BufferedOutput passes on, and the buffer stays writable after close.
	 */
	static class Stream extends ByteArrayOutputStream {
		boolean flushed, closed;
		@Override public void flush() { flushed = true; }
		@Override public void close() { closed = true; }
	}

	@Test
	public void bufferedOutputWritesStreamAndMirror() throws IOException {
		Stream stream = new Stream();
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		BufferedOutput out = new BufferedOutput(stream, copy::write);
		// Offset and length are honoured: "ab" from the first array and "yz" from the second give
		// "abyz" in both targets.
		out.write("abc".getBytes(), 0, 2);
		out.write("xyz".getBytes(), 1, 2);
		assertEquals("abyz", stream.toString());
		assertEquals("abyz", copy.toString());
		out.flush();
		assertTrue(stream.flushed);
		out.close();
		// By default close leaves the wrapped stream open; it is closed only after
		// setCloseStream(true).
		assertFalse(stream.closed);
		out.setCloseStream(true);
		out.close();
		assertTrue(stream.closed);
		// With no stream, bytes go only to the mirror, here the first BufferedOutput, which passes
		// them on to stream.
		BufferedOutput mirrorOnly = new BufferedOutput(null, out);
		mirrorOnly.write("q".getBytes(), 0, 1);
		mirrorOnly.close();
		assertEquals("abyzq", stream.toString());
	}

	@Test
	public void localFileSystemRootsAndSizedFile() throws IOException {
		FileSystem fs = new LocalFileSystem();
		assertTrue(fs.listRoots().length > 0);
		File f = new File(tmp.getRoot(), "store.bin");
		try (RandomAccessFile raf = fs.createRandomAccessFile(f.getPath(), 4096)) {
			assertEquals(4096, raf.length());
		}
		assertEquals(4096, f.length());
	}

	@Test
	public void recordPointerInPageAndMemory() {
		Page page = new Page(64);
		RecordPointer p = new RecordPointer(page, 12);
		p.writeLong(-5L);
		assertEquals(-5L, p.readLong());
		// A pointer made at 12 reads and writes its long at page offset 20. advance(2) then
		// reports 36, 16 bytes further on, where nothing has been written.
		assertEquals(-5L, page.readLong(20));
		assertEquals(36, p.advance(2));
		assertEquals(0L, p.readLong());
		RecordPointer mem = new RecordPointer();
		mem.writeLong(42L);
		assertEquals(42L, mem.readLong());
		RecordRef ref = RecordPointer.toPointer(p);
		assertSame(page, ref.record);
		assertEquals(36, ref.pos);
	}

	@Test
	public void adaptersGiveBackTheirObjects() {
		Object a = new Object(), b = "b";
		ObjectAdapter oa = new ObjectAdapter(a, b);
		assertSame(a, oa.getFirst());
		assertSame(b, oa.getSecond());
		ObjectPairAdapter pa = new ObjectPairAdapter(b, a);
		assertSame(b, pa.getFirst());
		assertSame(a, pa.getSecond());
	}

	@Test
	public void connectionSettingsKeepMarkAndClone() throws Exception {
		ConnectionSettings s = new ConnectionSettings("me", "");
		s.setUrl("http://127.0.0.1:8080/");
		assertTrue(s.isPasswordEmpty());
		s.setPassword("pw");
		assertFalse(s.isPasswordEmpty());
		// The empty flag makes getPassword return "" even though "pw" was set. The clone carries
		// the flag along with the user and the URL.
		s.setPasswordEmpty(true);
		assertEquals("", s.getPassword());
		ConnectionSettings c = (ConnectionSettings) s.clone();
		assertNotSame(s, c);
		assertEquals("me", c.getUsername());
		assertEquals("http://127.0.0.1:8080/", c.getUrl());
		assertTrue(c.isPasswordEmpty());
	}
}
