/*
 * Bit-vector contract shared by the LOUDS tree vector and the terminal marker vector, so both can
 * be saved and restored through the same getters.
 */
package com.xy.louds.bv;

import com.xy.louds.util.IntArray;

/**
 * 简洁位向量：按位存储，支持rank查询。
 * 位i存于getBytes()[i / 8]，高位在前。
 * 向量不保存的缓存返回null，不保存的位置返回-1。
 */
public interface SuccinctBitVector {

    /**
     * Backing bytes, returned as they are, holding at least getSize() bits.
     */
    byte[] getBytes();

    /**
     * @return 位数
     */
    int getSize();

    /**
     * @return 0位的个数
     */
    int getSize0();

    /**
     * @return 第1个0位的位置
     */
    int getNode1pos();

    /**
     * @return 第2个0位的位置
     */
    int getNode2pos();

    /**
     * @return 第3个0位的位置
     */
    int getNode3pos();

    /**
     * @return 每块之前的0位个数
     */
    int[] getCountCache0();

    /**
     * @return 每隔固定个数0位的位置采样
     */
    IntArray getIndexCache0();

    /**
     * @return 每块之前的1位个数
     */
    int[] getCountCache1();

    /**
     * @param pos 位置
     * @return 该位是否为1
     */
    boolean get(int pos);

    /**
     * @param pos 位置
     * @return [0, pos)中1位的个数
     */
    int rank1(int pos);
}
