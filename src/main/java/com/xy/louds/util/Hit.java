/*
 * Single search match: start and end offsets in the text, the key, and its parameter and term id.
 */
package com.xy.louds.util;

/**
 * 匹配结果：关键字在文本中的起止位置、关键字及其参数
 */
public class Hit {

    private int begin;
    /**
     * end is exclusive, as subKey passes it to substring.
     */
    private int end;
    private String key;
    private Object param;
    /**
     * 参数下标，即关键字的term id
     */
    private int paramsIndex;

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public int getParamsIndex() {
        return paramsIndex;
    }

    public void setParamsIndex(int paramsIndex) {
        this.paramsIndex = paramsIndex;
    }

    /**
     * 偏移起止位置
     *
     * @param offset 偏移量
     */
    public void bias(int offset) {
        // Moves offsets from a piece to the whole text: begin 2, end 4 with offset 10 become 12
        // and 14.
        begin += offset;
        end += offset;
    }

    /**
     * 从原文本截取关键字
     *
     * @param msg 原文本
     */
    public void subKey(String msg) {
        // Both offsets must be valid for msg, or substring throws.
        key = msg.substring(begin, end);
    }
}
