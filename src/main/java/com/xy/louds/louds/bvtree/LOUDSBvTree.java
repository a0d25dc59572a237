/*
 * Wraps the LOUDS bit vector and maps a node id to its first child id with select0; node n's
 * children are the ids from getFirstChild(n) up to but not including getFirstChild(n + 1).
 */
package com.xy.louds.louds.bvtree;

import com.xy.louds.bv.BytesSuccinctBitVector;

/**
 * LOUDS树：位串以"10"（虚根）开头，之后按广度优先顺序每个节点记为 1^子节点数 0。
 * 节点id即广度优先序号，根为0；一个节点的子节点id连续。
 */
public class LOUDSBvTree {

    private final BytesSuccinctBitVector sbv;

    public LOUDSBvTree(BytesSuccinctBitVector sbv) {
        this.sbv = sbv;
    }

    public BytesSuccinctBitVector getSbv() {
        return sbv;
    }

    /**
     * @return 第一个子节点的id（有子节点时）
     */
    public int getFirstChild(int nodeId) {
        // the 1 bits before the node's child list number the nodes before its first child
        return sbv.select0(nodeId) - nodeId;
    }
}
