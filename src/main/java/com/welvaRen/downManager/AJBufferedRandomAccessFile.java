/*
 * Gathers small writes in a 64 KiB array and writes them out in one call when the array would
 * overflow, and on seek, flush or close. Writes of 64 KiB or more empty the array first and then
 * go straight through, so bytes always reach the file in call order.
 */
package com.welvaRen.downManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile whose writes collect in a buffer; the buffer is written out by flush, seek
 * and close, so a paused download keeps every byte received so far once flushed.
 */
public class AJBufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;

	private byte[] m_buffer = new byte[BUFFER_SIZE];
	private int m_count = 0;

	public AJBufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (len >= BUFFER_SIZE) {
			flush();
			super.write(b, off, len);
			return;
		}
		// With 60 KiB held, a 10 KiB write does not fit in the 4 KiB left, so the array is written
		// out first and the new bytes start a fresh fill.
		if (len > BUFFER_SIZE - m_count) {
			flush();
		}
		System.arraycopy(b, off, m_buffer, m_count, len);
		m_count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	public void flush() throws IOException {
		if (m_count > 0) {
			super.write(m_buffer, 0, m_count);
			m_count = 0;
		}
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			super.close();
		}
	}
}
