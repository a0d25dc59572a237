/*
 * Trie that shares the labels, tree, tail array and terminal vector of a loaded TailLOUDSTrie,
 * without its parameters, and returns search results as Hit objects.
 */
package com.xy.louds.louds;

import com.xy.louds.util.Hit;
import com.xy.louds.util.Pair2HitIterable;

/**
 * 从文件按需读取tail的LOUDS trie，查询结果为Hit
 */
public class TailLOUDSBitFileTrie extends TailLOUDSTrie {

    public TailLOUDSBitFileTrie(TailLOUDSTrie trie) {
        super(trie.size(), trie.nodeSize(), trie.getLabels(), trie.getBvTree(), trie.getTailArray(), trie.getTerm());
    }

    public Iterable<Hit> commonPrefixSearch(String query) {
        return new Pair2HitIterable(commonPrefixSearchWithTermId(query));
    }

    public Iterable<Hit> predictiveSearch(String prefix) {
        return new Pair2HitIterable(predictiveSearchWithTermId(prefix));
    }

    /**
     * 释放读取的文件：tail文件句柄在回收时关闭
     */
    public void close() {
        // Only the reference to the tail array is dropped; the labels and bit vectors stay in
        // memory.
        tailArray = null;
    }
}
