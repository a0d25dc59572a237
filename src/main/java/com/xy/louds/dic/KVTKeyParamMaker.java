/*
 * Turns each dictionary line into several keys that all point back to that line. Every non-empty
 * field split on the literal separator becomes a key whose parameter is a one-element list holding
 * the line's index in res. Duplicate keys from other lines are merged by concatenating these
 * lists.
 */
package com.xy.louds.dic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 多维参数：一行按分隔符拆分，每个字段都是该行的关键字。
 * 行保存在getRes()中，关键字的参数为包含它的各行在其中的序号
 */
public class KVTKeyParamMaker implements KeyParamMaker {

    private final String kvspliter;
    private final List<String> res = new ArrayList<>();

    public KVTKeyParamMaker(String kvspliter) {
        this.kvspliter = kvspliter;
    }

    @Override
    public Map<String, ?> make(int resIdx, String line) {
        Map<String, ArrayList<Integer>> map = new LinkedHashMap<>();
        for (String key : line.split(Pattern.quote(kvspliter))) {
            if (!key.isEmpty()) {
                ArrayList<Integer> lines = new ArrayList<>(1);
                // The index is the slot the line is about to take in res, not resIdx; with
                // separator "," and line "a,,b" both a and b map to [n].
                lines.add(res.size());
                map.put(key, lines);
            }
        }
        // Lines without any key are not stored, so indexes stay dense among stored lines.
        if (!map.isEmpty()) {
            res.add(line);
        }
        return map;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class<ArrayList> pcls() {
        return ArrayList.class;
    }

    /**
     * 合并两行的序号
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T duplicates(T existParams, T params) {
        // A new list is built, so existing parameters are left unchanged: [3] and [7] give [3, 7].
        List<Integer> joined = new ArrayList<>((List<Integer>) existParams);
        joined.addAll((List<Integer>) params);
        return (T) joined;
    }

    @Override
    public List<String> getRes() {
        return res;
    }
}
