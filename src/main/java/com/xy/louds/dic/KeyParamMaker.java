package com.xy.louds.dic;

import java.util.List;
import java.util.Map;

/**
 * 由词典的一行生成关键字及其参数
 */
public interface KeyParamMaker {

    /**
     * @param resIdx 行号，从0开始
     * @param line   词典的一行
     * @return 该行的关键字及各自的参数
     */
    Map<String, ?> make(int resIdx, String line);

    /**
     * @return 参数的类型
     */
    @SuppressWarnings("rawtypes")
    Class pcls();

    /**
     * 合并重复关键字的参数
     *
     * @param existParams 已有参数
     * @param params      新参数
     * @return 合并后的参数
     */
    <T> T duplicates(T existParams, T params);

    /**
     * @return list参数所指向的条目，没有则为null
     */
    List<String> getRes();
}
