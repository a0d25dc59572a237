/*
 * Stores all node tails in one CharSequence, each ending with TERMINATOR, and finds a node's tail
 * from its start offset in the TailIndex. Tail text therefore cannot contain '\0'.
 */
package com.xy.louds.tail;

import com.xy.louds.tail.index.TailIndex;

/**
 * 基于CharSequence的tail数组：tail可以是StringBuilder、String或FileCharSequence
 */
public class DefaultTailArray implements TailArray {

    /**
     * tail的终止符
     */
    public static final char TERMINATOR = '\0';

    protected CharSequence tail;
    protected TailIndex tailIndex;

    public DefaultTailArray(CharSequence tail, TailIndex tailIndex) {
        this.tail = tail;
        this.tailIndex = tailIndex;
    }

    @Override
    public StringBuilder getTail() {
        // A StringBuilder is returned itself, not a copy, so changes to it change this array;
        // other sequences are copied.
        return tail instanceof StringBuilder ? (StringBuilder) tail : new StringBuilder(tail);
    }

    @Override
    public TailIndex getTailIndex() {
        return tailIndex;
    }

    @Override
    public String getTail(int nodeId) {
        // a negative index marks a node without tail
        int start = tailIndex.get(nodeId);
        if (start < 0) {
            return "";
        }
        // one read a char, so a file tail is not read twice
        StringBuilder sb = new StringBuilder();
        // The scan stops only at a terminator, so every offset in the index must point to a
        // terminated tail.
        for (char c; (c = tail.charAt(start)) != TERMINATOR; start++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
