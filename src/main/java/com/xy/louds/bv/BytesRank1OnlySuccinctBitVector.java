/*
 * Answers rank1 on a fixed bit array by adding a per-block count of earlier 1 bits to a popcount
 * of the bytes since the block start. It is built once, either computing the counts from the bytes
 * or taking saved ones, and is never changed afterwards.
 */
package com.xy.louds.bv;

import com.xy.louds.util.IntArray;

/**
 * 只支持rank1的位向量，用于标记终止节点：rank1给出关键字的term id
 */
public class BytesRank1OnlySuccinctBitVector implements SuccinctBitVector {

    /**
     * 每块的位数
     */
    static final int BLOCK = 256;

    private final byte[] bytes;
    private final int size;
    /**
     * countCache1[b] is the number of 1 bits in [0, b * BLOCK); size / BLOCK + 1 slots give the
     * block holding pos == size an entry too.
     */
    private final int[] countCache1;

    /**
     * 由位数据计算缓存
     *
     * @param bytes 位数据
     * @param size  位数
     */
    public BytesRank1OnlySuccinctBitVector(byte[] bytes, int size) {
        this(bytes, size, new int[size / BLOCK + 1]);
        for (int b = 1; b < countCache1.length; b++) {
            // Each slot adds the previous whole block, e.g. slot 2 = ones in [0, 256) + ones in
            // [256, 512), and every range starts on a byte boundary.
            countCache1[b] = countCache1[b - 1] + countOnes(bytes, (b - 1) * BLOCK, b * BLOCK);
        }
    }

    public BytesRank1OnlySuccinctBitVector(byte[] bytes, int size, int[] countCache1) {
        this.bytes = bytes;
        this.size = size;
        this.countCache1 = countCache1;
    }

    /**
     * 统计[from, to)中1位的个数，from须在字节边界上
     */
    static int countOnes(byte[] bytes, int from, int to) {
        int r = 0;
        int i = from / 8;
        for (; i < to / 8; i++) {
            r += Integer.bitCount(bytes[i] & 0xFF);
        }
        // Bits after the last whole byte are the top rem bits of the next byte: with rem 3 and
        // byte 10110000, shifting right by 5 leaves 101, counted as 2.
        int rem = to % 8;
        if (rem > 0) {
            r += Integer.bitCount((bytes[i] & 0xFF) >>> (8 - rem));
        }
        return r;
    }

    @Override
    public boolean get(int pos) {
        return (bytes[pos / 8] & (0x80 >>> (pos % 8))) != 0;
    }

    @Override
    public int rank1(int pos) {
        // The clamp keeps b inside countCache1, so any pos at or past the end returns the total of
        // 1 bits.
        pos = Math.min(pos, size);
        int b = pos / BLOCK;
        return countCache1[b] + countOnes(bytes, b * BLOCK, pos);
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public int getSize0() {
        return size - rank1(size);
    }

    @Override
    public int getNode1pos() {
        return -1;
    }

    @Override
    public int getNode2pos() {
        return -1;
    }

    @Override
    public int getNode3pos() {
        return -1;
    }

    @Override
    public int[] getCountCache0() {
        return null;
    }

    @Override
    public IntArray getIndexCache0() {
        return null;
    }

    @Override
    public int[] getCountCache1() {
        return countCache1;
    }
}
