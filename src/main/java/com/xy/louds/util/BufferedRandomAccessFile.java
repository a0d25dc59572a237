/*
 * RandomAccessFile with its own logical pointer and a read window. Reads are served from buf and
 * refilled from pos when pos falls outside the window, so the underlying file pointer is moved
 * only during a fill or a write. Writes go straight to the file at pos and empty the window.
 */
package com.xy.louds.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带读缓存的RandomAccessFile，写入直接落盘。
 * readInt、readChar等方法经由read()读取缓存，高字节在前。
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    private static final int DEF_BUFFSZ = 8192;

    /**
     * buf holds file bytes [bufStart, bufStart + bufLen); bufLen 0 means it holds nothing.
     */
    private final byte[] buf;
    // file offset of buf[0] and count of valid bytes in buf
    private long bufStart;
    private int bufLen;
    // logical file pointer
    private long pos;

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        this(file, mode, DEF_BUFFSZ);
    }

    public BufferedRandomAccessFile(File file, String mode, int buffsz) throws IOException {
        super(file, mode);
        buf = new byte[buffsz];
    }

    @Override
    public void seek(long pos) throws IOException {
        // Only the logical pointer moves; the file is not touched until the next read or write.
        this.pos = pos;
    }

    @Override
    public long getFilePointer() {
        return pos;
    }

    @Override
    public int read() throws IOException {
        if (!buffered() && !fill()) {
            return -1;
        }
        return buf[(int) (pos++ - bufStart)] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * 读满len个字节，文件结束时提前返回
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int done = 0;
        while (done < len && (buffered() || fill())) {
            // Each pass copies what remains in the window: at pos 8190 with window [0, 8192) and
            // len 10, 2 bytes are copied, then a fill at 8192 supplies the other 8.
            int n = (int) Math.min(len - done, bufStart + bufLen - pos);
            System.arraycopy(buf, (int) (pos - bufStart), b, off + done, n);
            pos += n;
            done += n;
        }
        // -1 is returned only when nothing could be read; a zero-length request returns 0.
        return done == 0 && len > 0 ? -1 : done;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        super.seek(pos);
        super.write(b, off, len);
        pos += len;
        // the read cache may hold the old bytes
        bufLen = 0;
    }

    /**
     * 每个字符写2个字节，高字节在前
     */
    public void write(char[] cs) throws IOException {
        byte[] b = new byte[cs.length * 2];
        for (int i = 0; i < cs.length; i++) {
            // 'A' (0x0041) is written as 0x00 then 0x41.
            b[i * 2] = (byte) (cs[i] >>> 8);
            b[i * 2 + 1] = (byte) cs[i];
        }
        write(b, 0, b.length);
    }

    /**
     * 每个int写4个字节，高字节在前
     */
    public void write(int[] is) throws IOException {
        byte[] b = new byte[is.length * 4];
        for (int i = 0; i < is.length; i++) {
            for (int j = 0; j < 4; j++) {
                // 0x01020304 is written as 01 02 03 04.
                b[i * 4 + j] = (byte) (is[i] >>> (24 - 8 * j));
            }
        }
        write(b, 0, b.length);
    }

    private boolean buffered() {
        return pos >= bufStart && pos < bufStart + bufLen;
    }

    private boolean fill() throws IOException {
        super.seek(pos);
        int n = super.read(buf, 0, buf.length);
        bufStart = pos;
        // At end of file the read returns -1, which is clamped so the window is empty and fill
        // reports false.
        bufLen = Math.max(n, 0);
        return n > 0;
    }
}
