package com.xy.louds.util;

import java.io.File;
import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Keeps up to ten open read-only handles on one file region, so reads reuse them instead of
 * opening the file again.
 */
public class RandomAccessFilePool {

    protected Stack<BufferedRandomAccessFile> seqFiles = new Stack<>();
    private int buffsz = 512;

    protected File file;
    private long pos;
    protected long bytelength;

    /**
     * @param file
     * @param pos
     * @param bytelength
     * @throws IOException
     */
    public RandomAccessFilePool(File file, long pos, long bytelength) throws IOException {

        if (file == null)
            throw new IOException("File must be created");

        this.file = file;
        this.pos = pos;
        this.bytelength = bytelength;
    }

    /**
     * 全文件读取
     *
     * @param file
     * @throws IOException
     */
    public RandomAccessFilePool(File file) throws IOException {
        this(file, 0l, file.length());
    }

    /**
     * 获取一个文件对象
     *
     * @return
     */
    public BufferedRandomAccessFile seqFile() {
        BufferedRandomAccessFile f = null;

        if (file == null)
            return f;

        try {
            // An empty stack throws here. In that case a new handle is opened over the same
            // region.
            f = seqFiles.pop();
        } catch (EmptyStackException e) {
            // never mind!
        }

        if (f == null) {
            try {
                f = new ReadOnlyRandomAccessFile(this.file, this.pos, this.bytelength, buffsz);
            } catch (IOException e) {
            }
        }

        try {
            // A pooled handle keeps the position its last user left it at. seek(0) moves it back
            // to the region start, because the handle adds its own start offset.
            f.seek(0);
        } catch (IOException e) {
            //ignore.
        }

        return f;
    }

    /**
     * 释放此对象
     *
     * @param rfile
     */
    public void releaseParams(BufferedRandomAccessFile rfile) {

        // When ten handles are already pooled, a returned handle is not kept.
        if (seqFiles.size() < 10 && rfile != null) {
            seqFiles.push(rfile);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    public void close() {
        if (seqFiles == null)
            return;

        // Only handles sitting in the stack are reached here. Handles that are currently handed
        // out are not. Read-only handles ignore close() while not closable, so close0 is used.
        for (BufferedRandomAccessFile f : seqFiles) {
            try {
                if (f instanceof ReadOnlyRandomAccessFile) {
                    ((ReadOnlyRandomAccessFile) f).close0();
                } else {
                    f.close();
                }
            } catch (IOException e) {
                // never mind!
            }
        }

        seqFiles.clear();
    }

    public int getBuffsz() {
        return buffsz;
    }

    public void setBuffsz(int buffsz) {
        this.buffsz = buffsz;
    }
}
