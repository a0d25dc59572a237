/*
 * Static trie built from a PatriciaTrie. Nodes are numbered breadth first, and each node keeps its
 * first letter in labels and the rest of its letters in the tail array. The shape lives in a LOUDS
 * bit vector, where a node's children have consecutive ids sorted by label, so findChild can
 * binary search them. Terminal nodes are marked in term, and rank1 turns a node id into a 0-based
 * term id that counts terminals in breadth-first order and indexes the params list. Searches step
 * from node to node with findChild, and each step must match the node's whole tail.
 */
package com.xy.louds.louds;

import com.xy.louds.bv.BytesRank1OnlySuccinctBitVector;
import com.xy.louds.bv.BytesSuccinctBitVector;
import com.xy.louds.louds.bvtree.LOUDSBvTree;
import com.xy.louds.patricia.PatriciaTrie;
import com.xy.louds.patricia.PatriciaTrieNode;
import com.xy.louds.tail.DefaultTailArray;
import com.xy.louds.tail.TailArray;
import com.xy.louds.tail.index.ArrayTailIndex;
import com.xy.louds.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 带tail的LOUDS trie：每个patricia节点对应一个LOUDS节点，
 * 首字符作为节点标签，其余字符放入tail数组。
 * 终止节点在term中标记，term.rank1(节点id)即关键字的term id，也是其参数的下标。
 */
public class TailLOUDSTrie {

    /**
     * size counts keywords (terminal nodes), while nodeSize counts all nodes, root included.
     */
    protected int size;
    protected int nodeSize;
    /**
     * labels[0] belongs to the root, has no letter and stays '\0'.
     */
    protected char[] labels;
    protected LOUDSBvTree bvtree;
    protected TailArray tailArray;
    protected BytesRank1OnlySuccinctBitVector term;
    @SuppressWarnings("rawtypes")
    protected List params;

    /**
     * 由patricia trie构建
     *
     * @param orig   patricia trie
     * @param params 收集参数，为null则不收集
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public TailLOUDSTrie(PatriciaTrie orig, TrieParams params) {
        // lay the nodes out breadth first: a node's id is its place in this list
        List<PatriciaTrieNode<Object>> nodes = new ArrayList<>();
        // The list grows while it is scanned, which gives a breadth-first order; children come out
        // in label order because patricia children are kept sorted by first letter.
        nodes.add(orig.getRoot());
        for (int i = 0; i < nodes.size(); i++) {
            nodes.addAll(nodes.get(i).getChildren());
        }
        nodeSize = nodes.size();
        labels = new char[nodeSize];
        int[] tailIndexes = new int[nodeSize];
        StringBuilder tails = new StringBuilder();
        byte[] termBytes = new byte[(nodeSize + 7) / 8];
        // Two bits for the super root, one 1 per non-root node and one 0 per node make exactly 2 *
        // nodeSize + 1 bits.
        BytesSuccinctBitVector bv = new BytesSuccinctBitVector(2 * nodeSize + 1);
        // the super root
        bv.append(true);
        bv.append(false);
        for (int i = 0; i < nodeSize; i++) {
            PatriciaTrieNode<Object> node = nodes.get(i);
            for (int c = node.getChildren().size(); c > 0; c--) {
                bv.append(true);
            }
            bv.append(false);
            String letters = node.getLetters();
            tailIndexes[i] = -1;
            if (i > 0) {
                labels[i] = letters.charAt(0);
                if (letters.length() > 1) {
                    tailIndexes[i] = tails.length();
                    // Each tail is followed by a terminator, so getTail(nodeId) can find its end
                    // from the start offset alone.
                    tails.append(letters, 1, letters.length()).append(DefaultTailArray.TERMINATOR);
                }
            }
            if (node.isTerminal()) {
                // same bit order as the bit vectors
                termBytes[i / 8] |= 0x80 >>> (i % 8);
                size++;
                if (params != null) {
                    // Parameters are added in breadth-first terminal order, the same order rank1
                    // counts, so params.get(termId) belongs to that keyword.
                    params.add(node.getParams());
                }
            }
        }
        bvtree = new LOUDSBvTree(bv);
        tailArray = new DefaultTailArray(tails, new ArrayTailIndex(tailIndexes));
        term = new BytesRank1OnlySuccinctBitVector(termBytes, nodeSize);
        this.params = params;
    }

    /**
     * 由保存的各部分还原
     */
    public TailLOUDSTrie(int size, int nodeSize, char[] labels, LOUDSBvTree bvtree, TailArray tailArray,
                         BytesRank1OnlySuccinctBitVector term) {
        this.size = size;
        this.nodeSize = nodeSize;
        this.labels = labels;
        this.bvtree = bvtree;
        this.tailArray = tailArray;
        this.term = term;
    }

    /**
     * 公共前缀查询：query的每个前缀中是关键字的，从短到长
     *
     * @param query 查询文本
     * @return 关键字及其term id
     */
    public Iterable<Pair<String, Integer>> commonPrefixSearchWithTermId(String query) {
        List<Pair<String, Integer>> ret = new ArrayList<>();
        int node = 0;
        int i = 0;
        while (i < query.length()) {
            node = findChild(node, query.charAt(i));
            if (node < 0) {
                break;
            }
            String tail = tailArray.getTail(node);
            // The whole tail must follow the label; a query that ends or differs inside a node
            // stops the search, keeping only the shorter prefixes found so far.
            if (!query.startsWith(tail, i + 1)) {
                break;
            }
            i += 1 + tail.length();
            if (term.get(node)) {
                // With keys "ab" and "abcd" and query "abcde", this emits ("ab", 0) and ("abcd",
                // 1), then stops because no child is labelled 'e'.
                ret.add(new Pair<>(query.substring(0, i), term.rank1(node)));
            }
        }
        return ret;
    }

    /**
     * 前缀预测查询：以prefix开头的每个关键字
     *
     * @param prefix 前缀
     * @return 关键字及其term id
     */
    public Iterable<Pair<String, Integer>> predictiveSearchWithTermId(String prefix) {
        List<Pair<String, Integer>> ret = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        int node = 0;
        // An empty prefix skips the loop and collects every keyword from the root.
        while (key.length() < prefix.length()) {
            node = findChild(node, prefix.charAt(key.length()));
            if (node < 0) {
                return ret;
            }
            String letters = labels[node] + tailArray.getTail(node);
            // the prefix may end inside this node's letters
            int n = Math.min(letters.length(), prefix.length() - key.length());
            // Only the overlap is compared: for prefix "abc" and node letters "cd" after "ab",
            // only "c" is checked, and key becomes "abcd", longer than the prefix.
            if (!prefix.regionMatches(key.length(), letters, 0, n)) {
                return ret;
            }
            key.append(letters);
        }
        collect(node, key, ret);
        return ret;
    }

    // depth first, children in label order
    private void collect(int node, StringBuilder key, List<Pair<String, Integer>> ret) {
        if (term.get(node)) {
            ret.add(new Pair<>(key.toString(), term.rank1(node)));
        }
        // a node's children end where the next node's begin
        int first = bvtree.getFirstChild(node);
        // For the last node, node + 1 equals nodeSize, which still has a matching 0 (the last
        // bit), so the range comes out empty.
        int end = bvtree.getFirstChild(node + 1);
        int len = key.length();
        for (int c = first; c < end; c++) {
            key.append(labels[c]).append(tailArray.getTail(c));
            collect(c, key, ret);
            // The shared builder is cut back after each child so siblings start from the parent's
            // key; recursion depth equals the trie depth.
            key.setLength(len);
        }
    }

    /**
     * @return 标签为c的子节点id，没有时返回-1
     */
    private int findChild(int node, char c) {
        // children ids are contiguous and sorted by label
        int lo = bvtree.getFirstChild(node);
        // A node with no children gives hi = lo - 1, so the loop does not run.
        int hi = bvtree.getFirstChild(node + 1) - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (labels[mid] < c) {
                lo = mid + 1;
            } else if (labels[mid] > c) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * @return 关键字个数
     */
    public int size() {
        return size;
    }

    public int nodeSize() {
        return nodeSize;
    }

    public char[] getLabels() {
        return labels;
    }

    public LOUDSBvTree getBvTree() {
        return bvtree;
    }

    public TailArray getTailArray() {
        return tailArray;
    }

    public BytesRank1OnlySuccinctBitVector getTerm() {
        return term;
    }

    @SuppressWarnings("rawtypes")
    public List getParams() {
        return params;
    }

    @SuppressWarnings("rawtypes")
    public void setParams(List params) {
        this.params = params;
    }
}
