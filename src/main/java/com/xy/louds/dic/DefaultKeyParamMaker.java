/*
 * Turns a dictionary line into one key and a string parameter, splitting only at the first tab:
 * "abc\tx\ty" gives key "abc" and parameter "x\ty". The line number is not used.
 */
package com.xy.louds.dic;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 单维参数：每行为 key\tvalue，无制表符时整行为key，参数为空串
 */
public class DefaultKeyParamMaker implements KeyParamMaker {

    @Override
    public Map<String, ?> make(int resIdx, String line) {
        int tab = line.indexOf('\t');
        String key = tab < 0 ? line : line.substring(0, tab);
        // An empty line, or one that starts with a tab, yields no key at all.
        if (key.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap(key, tab < 0 ? "" : line.substring(tab + 1));
    }

    @Override
    public Class<String> pcls() {
        return String.class;
    }

    /**
     * 后出现的值替换先前的值
     */
    @Override
    public <T> T duplicates(T existParams, T params) {
        return params;
    }

    @Override
    public List<String> getRes() {
        return null;
    }
}
