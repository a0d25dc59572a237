/*
 * Tails of trie nodes: the letters after each node's label, reached through a per-node start
 * offset.
 */
package com.xy.louds.tail;

import com.xy.louds.tail.index.TailIndex;

/**
 * tail数组：节点首字符之后的其余字符，每段以终止符结束
 */
public interface TailArray {

    /**
     * @return 全部tail字符
     */
    StringBuilder getTail();

    /**
     * Maps node ids to start offsets in the tail text.
     */
    TailIndex getTailIndex();

    /**
     * @param nodeId 节点id
     * @return 该节点的tail，没有时为空串
     */
    String getTail(int nodeId);
}
