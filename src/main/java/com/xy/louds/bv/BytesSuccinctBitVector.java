/*
 * Holds the LOUDS bit string of a trie, filled bit by bit through append and then queried with
 * rank0, rank1 and select0. While appending it records the zero count at each block start and the
 * position of every SAMPLE-th zero. select0 jumps to the block of the nearest sample, walks
 * forward by block counts and then scans bytes. The caches stay valid only if queries come after
 * all appends and the capacity given to the constructor is not exceeded.
 */
package com.xy.louds.bv;

import com.xy.louds.util.IntArray;

/**
 * LOUDS位向量，支持rank和select0。
 * countCache0记录每块之前的0位个数，indexCache0每隔SAMPLE个0位记录一次其位置，
 * node1pos..node3pos为前三个0位的位置，select0直接返回。
 */
public class BytesSuccinctBitVector implements SuccinctBitVector {

    /**
     * 每块的位数
     */
    static final int BLOCK = BytesRank1OnlySuccinctBitVector.BLOCK;
    /**
     * indexCache0的采样间隔（0位个数）
     */
    static final int SAMPLE = 256;

    private final byte[] bytes;
    /**
     * size and size0 grow with every append; the first three zero positions stay -1 until that
     * many zeros have been appended.
     */
    private int size;
    private int size0;
    private int node1pos;
    private int node2pos;
    private int node3pos;
    /**
     * countCache0[b] is the number of zeros in [0, b * BLOCK), written when append reaches that
     * block's first bit.
     */
    private final int[] countCache0;
    /**
     * Entry s is the position of zero number s * SAMPLE, so entry 1 holds where the 257th zero
     * lies.
     */
    private final IntArray indexCache0;

    /**
     * 逐位构建的空向量
     *
     * @param capacity 最多的位数
     */
    public BytesSuccinctBitVector(int capacity) {
        // Capacity is rounded up to whole bytes, and the caches get one slot per started block
        // plus one.
        this(new byte[(capacity + 7) / 8], 0, 0, -1, -1, -1, new int[capacity / BLOCK + 1], new IntArray());
    }

    public BytesSuccinctBitVector(byte[] bytes, int size, int size0, int node1pos, int node2pos,
                                  int node3pos, int[] countCache0, IntArray indexCache0) {
        this.bytes = bytes;
        this.size = size;
        this.size0 = size0;
        this.node1pos = node1pos;
        this.node2pos = node2pos;
        this.node3pos = node3pos;
        this.countCache0 = countCache0;
        this.indexCache0 = indexCache0;
    }

    /**
     * 在末尾追加一位
     */
    public void append(boolean bit) {
        if (size % BLOCK == 0) {
            countCache0[size / BLOCK] = size0;
        }
        if (bit) {
            bytes[size / 8] |= 0x80 >>> (size % 8);
        } else {
            // Zeros 0, 256, 512 and so on are sampled, so select0 always has a sample at or before
            // the zero it is looking for.
            if (size0 % SAMPLE == 0) {
                indexCache0.add(size);
            }
            if (size0 == 0) {
                node1pos = size;
            } else if (size0 == 1) {
                node2pos = size;
            } else if (size0 == 2) {
                node3pos = size;
            }
            size0++;
        }
        size++;
    }

    @Override
    public boolean get(int pos) {
        return (bytes[pos / 8] & (0x80 >>> (pos % 8))) != 0;
    }

    /**
     * @return [0, pos)中0位的个数
     */
    public int rank0(int pos) {
        return Math.min(pos, size) - rank1(pos);
    }

    @Override
    public int rank1(int pos) {
        if (pos >= size) {
            return size - size0;
        }
        int b = pos / BLOCK;
        // Ones before pos are the bits before the block minus its zeros plus the ones inside the
        // block up to pos; pos at or past size is answered from the totals.
        return b * BLOCK - countCache0[b] + BytesRank1OnlySuccinctBitVector.countOnes(bytes, b * BLOCK, pos);
    }

    /**
     * @param k 0位的序号，从0开始
     * @return 第k个0位的位置，不存在时返回-1
     */
    public int select0(int k) {
        if (k < 0 || k >= size0) {
            return -1;
        }
        if (k < 3) {
            return k == 0 ? node1pos : k == 1 ? node2pos : node3pos;
        }
        // start from the block of the nearest sample, then move on block by block
        int b = indexCache0.get(k / SAMPLE) / BLOCK;
        // Only blocks that have started hold a recorded count, which limits the forward walk.
        int blocks = (size + BLOCK - 1) / BLOCK;
        while (b + 1 < blocks && countCache0[b + 1] <= k) {
            b++;
        }
        int r = countCache0[b];
        for (int i = b * BLOCK / 8; ; i++) {
            // Bits after size in the last byte are zero and would count here, but because k <
            // size0 the search ends before reaching them.
            int zeros = 8 - Integer.bitCount(bytes[i] & 0xFF);
            if (r + zeros > k) {
                for (int j = 0; ; j++) {
                    // r is incremented only for 0 bits: with r 10, k 12 and byte 10110000, j 1 and
                    // 4 raise r to 12 and j 5 returns i * 8 + 5.
                    if ((bytes[i] & (0x80 >>> j)) == 0 && r++ == k) {
                        return i * 8 + j;
                    }
                }
            }
            r += zeros;
        }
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
        return size0;
    }

    @Override
    public int getNode1pos() {
        return node1pos;
    }

    @Override
    public int getNode2pos() {
        return node2pos;
    }

    @Override
    public int getNode3pos() {
        return node3pos;
    }

    @Override
    public int[] getCountCache0() {
        return countCache0;
    }

    @Override
    public IntArray getIndexCache0() {
        return indexCache0;
    }

    @Override
    public int[] getCountCache1() {
        return null;
    }
}
