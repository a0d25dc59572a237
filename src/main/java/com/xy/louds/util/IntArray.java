/*
 * Growable int list that starts with 16 slots.
 */
package com.xy.louds.util;

import java.util.Arrays;

/**
 * 可增长的int数组，kryo按字段序列化
 */
public class IntArray {

    private int[] data;
    private int size;

    public IntArray() {
        data = new int[16];
    }

    public void add(int value) {
        if (size == data.length) {
            // Capacity doubles when full: 16, 32, 64.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        return data[index];
    }
}
