/*
 * Maps node ids to tail start offsets, for saving and lookup.
 */
package com.xy.louds.tail.index;

/**
 * tail索引：每个节点的tail在tail数组中的起始位置，-1表示没有tail
 */
public interface TailIndex {

    int size();

    int get(int nodeId);

    int[] getIndexes();
}
