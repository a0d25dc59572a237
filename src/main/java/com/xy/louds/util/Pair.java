/*
 * Holds two values of possibly different types; both are set once in the constructor and can only
 * be read after that.
 */
package com.xy.louds.util;

/**
 * 二元组
 *
 * @param <T> 第一个值的类型
 * @param <U> 第二个值的类型
 */
public class Pair<T, U> {

    private final T first;
    private final U second;

    public Pair(T first, U second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public U getSecond() {
        return second;
    }
}
