package com.xy.louds.util;

import java.io.File;
import java.io.IOException;

/**
 *
 * 只读的文件对象，可从文件的指定起始位置读取。
 */
public class ReadOnlyRandomAccessFile extends BufferedRandomAccessFile {

    /**
     * Used when no buffer size is given.
     */
    private static final int DEF_BUFFSZ = 512;
    // 防止被分离的池中误关闭
    private boolean closable;

    // 跳过文件的头部指定位置，视实际情况而定
    // 用于实现自定义读取内容
    private long startIdx;

    // 用于实现自定义读取内容
    private long length;

    /**
     *
     * @param file 文件
     * @throws IOException
     */
    public ReadOnlyRandomAccessFile(String file) throws IOException {
        this(file, 0, 0);
    }

    /**
     *
     * @param file 文件
     * @param startIdx 起始数索引
     * @param length 读取的长度(字节)，0表示文件长度
     * @throws IOException
     */
    public ReadOnlyRandomAccessFile(String file, long startIdx, long length) throws IOException {
        this(new File(file), startIdx, length);
    }

    /**
     *
     * @param file 文件
     * @param startIdx 起始数索引
     * @param length 读取的长度(字节)，0表示文件长度
     * @throws IOException
     */
    public ReadOnlyRandomAccessFile(File file, long startIdx, long length) throws IOException {
        this(file, startIdx, length, DEF_BUFFSZ);
    }

    /**
     *
     * @param file 文件
     * @param startIdx 起始数索引
     * @param length 读取的长度(字节)，0表示文件长度
     * @param buffsz 缓存大小
     * @throws IOException
     */
    public ReadOnlyRandomAccessFile(File file, long startIdx, long length, int buffsz) throws IOException {
        super(file, "r", buffsz);

        this.startIdx = startIdx;
        // A length of 0 means the whole file, as reported by the superclass.
        this.length = length == 0 ? super.length() : length;
        // Moves the pointer to startIdx, the first byte of the region.
        seek(0);
    }

    @Override
    public void seek(long pos) throws IOException {
        // Positions are relative to the region: with startIdx 100, seek(8) moves to byte 108 of
        // the file.
        super.seek(getPos(pos));
    }

    @Override
    public long length() throws IOException {
        // A length of zero or less falls back to the full file length.
        return length <= 0 ? super.length() : length;
    }

    @Override
    public long getFilePointer() {
        return super.getFilePointer();
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return super.skipBytes(n);
    }

    public long getPos(long pos) {
        return this.startIdx + pos;
    }

    @Override
    protected void finalize() throws Throwable {
        // Calls the superclass close directly, so the closable flag does not stop the file being
        // closed here.
        super.close();
    }

    @Override
    public void close() throws IOException {
        // closable starts out false, so this leaves the file open until setClosable(true) is
        // called. close0 always closes it.
        if (isClosable()) {
            super.close();
        }
    }


    /**
     * 触发真实的close
     * @throws IOException
     */
    public void close0() throws IOException {
        super.close();
    }

    /**
     * 是否允许调用Close()
     *
     * @return
     */
    public boolean isClosable() {
        return closable;
    }


    /**
     * 设置是否可关闭
     *
     * @param closable
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }
}
