/*
 * Serves a table of 4-byte integers kept in one region of a file, reading entries on demand
 * through pooled buffered file handles instead of loading the file up front. get reads a single
 * entry, and getIndexes decodes the whole region once and caches the resulting array. Each read
 * borrows a handle via seek and hands it back with releaseParams in a finally block. Offsets here
 * are relative to the region start, which the pooled handles add on themselves.
 */
package com.xy.louds.tail.index;

import com.xy.louds.util.BufferedRandomAccessFile;
import com.xy.louds.util.RandomAccessFilePool;

import java.io.File;
import java.io.IOException;

/**
 *
 * 此类实现文件读取，不一次性读取数据,需要时才读取文件
 *
 */
public class FileArrayTailIndex extends RandomAccessFilePool implements TailIndex {

    /**
     * Stays null until getIndexes first decodes successfully, then serves every later call.
     */
    int[] indexes = null;
    int length;

    /**
     * 读取文件的指定区域
     *
     * @param file
     * @param pos
     * @param bytelength
     * @throws IOException
     */
    public FileArrayTailIndex(File file, long pos, long bytelength) throws IOException {
        super(file, pos, bytelength);
        // Entry count ignores trailing bytes, e.g. 10 bytes give 2 entries.
        length = (int) (bytelength / 4);
    }


    /**
     * 全文件读取
     *
     * @param file
     * @throws IOException
     */
    public FileArrayTailIndex(File file) throws IOException {
        this(file, 0l, file.length());
    }


    @Override
    public int size() {
        return length;
    }

    @Override
    public int get(int nodeId) {

        // seek positions the borrowed handle at byte 4×nodeId of the region; a read failure makes
        // get return 0.
        BufferedRandomAccessFile rfile = seek(nodeId);
        try {
            return rfile.readInt();
        } catch (IOException e) {
        } finally {
            releaseParams(rfile);
        }
        return 0;
    }


    @Override
    public int[] getIndexes() {
        if (indexes != null)
            return indexes;

        BufferedRandomAccessFile rfile = seek(0);

        byte[] buf = new byte[length * 4];

        try {
            rfile.read(buf);
            int[] idxs = new int[length];
            int ch1, ch2, ch3, ch4, mvi;
            for (int i = 0; i < idxs.length; i++) {
                mvi = i * 4;
                ch1 = buf[mvi] & 0xFF;
                ch2 = buf[mvi + 1] & 0xFF;
                ch3 = buf[mvi + 2] & 0xFF;
                ch4 = buf[mvi + 3] & 0xFF;
                // Bytes are combined high byte first, e.g. 00 00 01 02 gives 258.
                idxs[i] = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
            }
            // Only cached after a full decode; if the read throws, null is returned and the next
            // call retries.
            indexes = idxs;
        } catch (IOException e) {
        } finally {
            releaseParams(rfile);
        }
        return indexes;
    }


    /**
     * 跳转到指定位置，非线程安全
     * 不检查idx是否越过文件大小
     *
     * @param idx
     */
    public BufferedRandomAccessFile seek(long idx) {
        long ridx = pos(idx);

        BufferedRandomAccessFile rfile = null;
        try {
            //从pool中获取一个FILE对象
            rfile = seqFile();
            //跳转到指定位置
            rfile.seek(ridx);

        } catch (IOException e) {
        }

        // the caller must release it via releaseParams.

        return rfile;
    }


    /**
     * 每个索引占4个字节
     *
     * @param idx
     * @return
     */
    public long pos(long idx) {
        // Relative to the region start; e.g. entry 3 begins at region byte 12.
        return 4l * idx;
    }
}
