/*
 * Exposes a file region as a CharSequence of 2-byte chars, read lazily through pooled file
 * handles. charAt seeks to byte 2×index and reads one char, while subSequence reads the byte span
 * from 2×start up to 2×end and decodes it into a String. Both methods return their handle to the
 * pool after reading.
 */
package com.xy.louds.util;

import java.io.File;
import java.io.IOException;

/**
 * 读取文件的CharSequence,
 */
public class FileCharSequence extends RandomAccessFilePool implements CharSequence {

    int length;

    /**
     * 全文件读取
     * @param file
     * @throws IOException
     */
    public FileCharSequence(File file)throws IOException{
       this(file, 0L, file.length());
    }

    /**
     * @param file
     * @param pos
     * @param bytelength 字节长度
     * @throws IOException
     */
    public FileCharSequence(File file, long pos, long bytelength) throws IOException {
        super(file, pos, bytelength);
        // An odd trailing byte is dropped, e.g. 7 bytes give 3 chars.
        length = (int) (bytelength / 2);
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public char charAt(int index) {
        BufferedRandomAccessFile rfile = seek(index);
        try {
            return rfile.readChar();
        } catch(IOException e) {
        }finally {
            releaseParams(rfile);
        }
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // start must not exceed end; e.g. start 3, end 5 gives bytes 6 to 10, len 4, so 2 chars.
        long st = pos(start);
        long ed = pos(end);
        int len = (int) (ed - st);

        byte[] buf = new byte[len];

        BufferedRandomAccessFile rfile = seek(start);

        try {
            rfile.read(buf);
            char[] cs = new char[buf.length / 2];
            int ch1,ch2,mvi;
            for (int i = 0; i < cs.length; i++) {
                mvi = i * 2;
                ch1 = buf[mvi] & 0xFF;
                ch2 = buf[mvi + 1] & 0xFF;
                // Pairs are decoded high byte first, e.g. 0x00 0x41 gives 'A'.
                cs[i] = (char) ((ch1 << 8) + (ch2 << 0));
            }
            return new String(cs);
        } catch(IOException e) {
            // A read failure yields null rather than an empty sequence.
            return null;
        }finally {
            releaseParams(rfile);
        }
    }

    /**
     * 跳转到指定位置，非线程安全
     * 不检查idx是否越过文件大小
     *
     * @param idx
     */
    public BufferedRandomAccessFile seek(long idx) {
        long ridx = pos(idx);
        //从pool中获取一个FILE对象
        BufferedRandomAccessFile rfile = seqFile();
        try {
            //跳转到指定位置
            rfile.seek(ridx);
        }catch(IOException e){
        }

        // the caller must release it via releaseParams.

        return rfile;
    }

    /**
     * 每个字符占两个字节: <c1> <c2>
     * @param idx
     * @return
     */
    public long pos(long idx) {
        // Offset from the region start, which the pooled handle adds when seeking.
        return 2l * idx;
    }
}
