/*
 * Patricia node holding a run of letters, its children sorted by first letter, and a terminal flag
 * with parameters. find binary searches first letters and returns either the match or an encoded
 * insertion point; addChild uses that point to keep the order, and split moves the node's suffix,
 * children and terminal state into a new single child.
 */
package com.xy.louds.patricia;

import java.util.ArrayList;
import java.util.List;

/**
 * patricia trie节点：一段字符、按首字符排序的子节点、是否为关键字的终止节点及其参数
 *
 * @param <T> 参数类型
 */
public class PatriciaTrieNode<T> {

    private String letters;
    private List<PatriciaTrieNode<T>> children = new ArrayList<>();
    private boolean terminal;
    private T params;

    public PatriciaTrieNode(String letters, boolean terminal, T params) {
        this.letters = letters;
        this.terminal = terminal;
        this.params = params;
    }

    public String getLetters() {
        return letters;
    }

    public List<PatriciaTrieNode<T>> getChildren() {
        return children;
    }

    public boolean isTerminal() {
        return terminal;
    }

    public T getParams() {
        return params;
    }

    /**
     * 设为终止节点
     */
    void setParams(T params) {
        this.terminal = true;
        this.params = params;
    }

    /**
     * @param c 首字符
     * @return 首字符为c的子节点，没有时返回null
     */
    PatriciaTrieNode<T> getChild(char c) {
        int i = find(c);
        return i >= 0 ? children.get(i) : null;
    }

    void addChild(PatriciaTrieNode<T> child) {
        // Callers add only after getChild found nothing, so find gives -(insertion point + 1):
        // with first letters [a, c], adding 'b' returns -2 and inserts at 1.
        children.add(-find(child.letters.charAt(0)) - 1, child);
    }

    /**
     * 在第len个字符处拆分：本节点保留前len个字符，其余字符连同子节点移到新的子节点
     */
    void split(int len) {
        // Splitting "abcd" at 2 leaves "ab" non-terminal with one child "cd" that takes the old
        // children, terminal flag and parameters; the first letter is kept, so the parent's order
        // holds.
        PatriciaTrieNode<T> rest = new PatriciaTrieNode<>(letters.substring(len), terminal, params);
        rest.children = children;
        letters = letters.substring(0, len);
        children = new ArrayList<>();
        children.add(rest);
        terminal = false;
        params = null;
    }

    // binary search on the first letters, as in Collections.binarySearch
    private int find(char c) {
        int lo = 0;
        int hi = children.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            char m = children.get(mid).letters.charAt(0);
            if (m < c) {
                lo = mid + 1;
            } else if (m > c) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }
}
