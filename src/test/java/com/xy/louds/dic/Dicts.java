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
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    static String hits(List<Hit> hits) {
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
     * Every kind of answer a participle gives on a text and a prefix, with params.
     */
    static String answers(AbstractParticiple<?> p, String text, String prefix, String... keys) {
        StringBuilder sb = new StringBuilder();
        sb.append(hits(p.parseText(text))).append(" | ").append(hits(p.shortestSearch(text)))
                .append(" | ").append(hits(p.longestSearch(text))).append(" | ")
                .append(hits(p.commonPrefixSearch(text))).append(" | ").append(hits(p.predictiveSearch(prefix)));
        for (String k : keys) {
            sb.append(" | ").append(p.fetchParams(k));
        }
        return sb.toString();
    }
}
