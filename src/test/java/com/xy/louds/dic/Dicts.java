/*
 * Holds the helpers the dictionary tests share. They write dictionary files with chosen
 * modification times, print hit lists as compact strings, and compute the SimpleParticiple
 * reference answers for each param mode. Other participles are then compared with that one string.
 */
package com.xy.louds.dic;

import com.xy.louds.util.Hit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: writes small dictionaries and prints hits.
 */
final class Dicts {

    private Dicts() {
    }

    /**
     * Writes the dictionary dated a minute back, so caches written after it count as newer.
     */
    static File write(File dir, String name, String... lines) throws IOException {
        File f = new File(dir, name);
        rewrite(f, lines);
        f.setLastModified(System.currentTimeMillis() - 60000);
        return f;
    }

    /**
     * Writes the dictionary now, so it is newer than its caches.
     */
    static void rewrite(File f, String... lines) throws IOException {
        // Files.write with a list puts a line separator after each line and replaces any earlier
        // content of the file.
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    static String hits(List<Hit> hits) {
        // Hits are joined by single spaces, each as key[begin,end) followed by the param's string
        // form when it is not null. For example, a hit on 中国 at offset 2 with no param prints as
        // 中国[2,4).
        StringBuilder sb = new StringBuilder();
        for (Hit h : hits) {
            sb.append(sb.length() == 0 ? "" : " ").append(h.getKey())
                    .append('[').append(h.getBegin()).append(',').append(h.getEnd()).append(')');
            if (h.getParam() != null) {
                sb.append(h.getParam());
            }
        }
        return sb.toString();
    }

    /**
     * A dictionary read in each param mode below.
     */
    static final String[] LINES = {"apple\t苹果\tpingguo", "app\t应用", "pear\t梨\tli", "plum\t李\tli"};
    /**
     * No params, single-KV and multi-KV: the splitter and multiKV of each.
     */
    static final String[][] MODES = {{null, "false"}, {"\t", "false"}, {"\t", "true"}};

    /**
     * What the Simple participle answers on LINES in a mode.
     */
    static String expected(File dir, String[] mode) throws IOException {
        // Arrays.toString(mode) gives each mode its own file name, for example "simple[null,
        // false]", so the reference files of different modes never share cached files.
        return answers(ParticipleFactory.loadSimpleParticiple(write(dir, "simple" + Arrays.toString(mode), LINES),
                mode[0], Boolean.parseBoolean(mode[1])));
    }

    /**
     * Every kind of answer a participle gives on LINES, with params.
     */
    static String answers(AbstractParticiple<?> p) {
        String text = "an apple pear";
        // Eight answers are joined by " | ", so a single string comparison covers parsing, every
        // search kind and params looked up by a key, by a value and by a shared field.
        return hits(p.parseText(text)) + " | " + hits(p.shortestSearch(text)) + " | " + hits(p.longestSearch(text))
                + " | " + hits(p.commonPrefixSearch(text)) + " | " + hits(p.predictiveSearch("p"))
                + " | " + p.fetchParams("apple") + " | " + p.fetchParams("li") + " | " + p.fetchParams("苹果");
    }
}
