/*
 * Presents a BufferedRandomAccessFile as an InputStream that starts reading at a given byte
 * offset. Every read and seek goes straight to the file, so the stream keeps no position of its
 * own.
 */
package com.xy.louds.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从文件指定位置开始读取的InputStream，关闭时不关闭文件（文件属于池）
 */
public class RandomAccessInputStream extends InputStream {

    private final BufferedRandomAccessFile file;

    public RandomAccessInputStream(BufferedRandomAccessFile file, long pos) throws IOException {
        this.file = file;
        seek(pos);
    }

    /**
     * Moves the file's own pointer, so anything else reading the same file sees the new position
     * too.
     */
    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public void close() {
        // the pooled file stays open
    }
}
