/*
 * Mutable trie whose edges hold strings, used to gather keys and parameters before conversion.
 * insert walks down by first letter, compares the rest of the child's letters and splits a child
 * wherever the key ends or diverges inside it.
 */
package com.xy.louds.patricia;

/**
 * patricia trie，构建louds trie前临时保存关键字及参数
 */
public class PatriciaTrie {

    private final PatriciaTrieNode<Object> root = new PatriciaTrieNode<>("", false, null);

    public PatriciaTrieNode<Object> getRoot() {
        return root;
    }

    /**
     * 插入关键字，已存在时替换参数；空关键字不插入
     *
     * @param key   关键字
     * @param param 参数
     */
    public void insert(String key, Object param) {
        if (key.isEmpty()) {
            return;
        }
        PatriciaTrieNode<Object> node = root;
        int i = 0;
        while (i < key.length()) {
            // getChild has already matched key.charAt(i), so the comparison below starts at the
            // child's second letter.
            PatriciaTrieNode<Object> child = node.getChild(key.charAt(i));
            if (child == null) {
                node.addChild(new PatriciaTrieNode<>(key.substring(i), true, param));
                return;
            }
            String letters = child.getLetters();
            int j = 1;
            while (j < letters.length() && i + j < key.length() && letters.charAt(j) == key.charAt(i + j)) {
                j++;
            }
            if (j < letters.length()) {
                // Inserting "abd" after "abc" stops at j 2, splits the child into "ab" with child
                // "c", and the next pass adds "d"; inserting "ab" splits the same way and marks
                // "ab" terminal below.
                child.split(j);
            }
            node = child;
            i += j;
        }
        // Reached for an existing key or a split point, so an existing key's parameter is
        // replaced.
        node.setParams(param);
    }

    /**
     * @param key 关键字
     * @return 恰好是该关键字的节点，没有时返回null
     */
    @SuppressWarnings("rawtypes")
    public PatriciaTrieNode getNode(String key) {
        PatriciaTrieNode<Object> node = root;
        int i = 0;
        while (i < key.length()) {
            node = node.getChild(key.charAt(i));
            if (node == null || !key.startsWith(node.getLetters(), i)) {
                return null;
            }
            i += node.getLetters().length();
        }
        // Partial matches and inner non-terminal nodes return null; the empty key returns null
        // because the root is never terminal.
        return node.isTerminal() ? node : null;
    }
}
