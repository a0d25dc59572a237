package com.xy.louds.tail;

import com.xy.louds.tail.index.TailIndex;
import com.xy.louds.util.FileCharSequence;

import java.io.File;
import java.io.IOException;

public class FileTailArray extends DefaultTailArray {


    /**
     * 全文件读取
     *
     * @param tailFile
     * @param tailIndex
     * @throws IOException
     */
    public FileTailArray(File tailFile, TailIndex tailIndex) throws IOException {
        // Reads the whole file. The byte length is passed on, and FileCharSequence turns it into
        // half as many chars.
        this(tailFile, 0, tailFile.length(), tailIndex);
    }

    /**
     * @param tailFile
     * @param pos
     * @param bytelength
     * @param tailIndex
     * @throws IOException
     */
    public FileTailArray(File tailFile, int pos, long bytelength, TailIndex tailIndex) throws IOException {
        // The tail characters are read from the file on demand, two bytes per char, rather than
        // loaded up front.
        super(new FileCharSequence(tailFile, pos, bytelength), tailIndex);
    }

}
