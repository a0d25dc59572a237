package com.xy.louds.louds;

import java.util.ArrayList;

/**
 * 构建TailLOUDSTrie时按term id顺序收集每个关键字的参数
 *
 * @param <T> 参数类型
 */
public class TrieParams<T> extends ArrayList<T> {
}
