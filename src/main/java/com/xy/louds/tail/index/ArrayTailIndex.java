/*
 * Per-node tail offsets held in an int array indexed by node id; getIndexes returns that same
 * array, without copying.
 */
package com.xy.louds.tail.index;

/**
 * 内存中的tail索引
 */
public class ArrayTailIndex implements TailIndex {

    private final int[] indexes;

    public ArrayTailIndex(int[] indexes) {
        this.indexes = indexes;
    }

    @Override
    public int size() {
        return indexes.length;
    }

    @Override
    public int get(int nodeId) {
        return indexes[nodeId];
    }

    @Override
    public int[] getIndexes() {
        return indexes;
    }
}
