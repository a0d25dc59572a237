/*
 * Tests SimpleParticiple without params. It runs each search kind over a small Chinese and Latin
 * dictionary, and checks that the .trie file written beside the dictionary is reused until the
 * dictionary gets a later date. It also checks that loadTrie(true) with setMainDict switches an
 * existing participle to a changed dictionary.
 */
package com.xy.louds.dic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static com.xy.louds.dic.Dicts.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SimpleParticipleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dict() throws Exception {
        // Several keys are prefixes of others, such as 中国 and 中国人, or abc and abcd, so searches
        // return overlapping hits.
        return Dicts.write(tmp.getRoot(), "dict.txt", "中国", "中国人", "人民", "中华人民共和国", "共和国", "abc", "abcd");
    }

    @Test
    public void findsTheWordsOfText() throws Exception {
        SimpleParticiple p = ParticipleFactory.loadSimpleParticipleWithoutParams(dict().getPath());
        // parseText reports every key at every offset, including overlaps: inside 中华人民共和国, 人民 sits
        // at [2,4) and 共和国 at [4,7).
        assertEquals("中华人民共和国[0,7) 人民[2,4) 共和国[4,7)", hits(p.parseText("中华人民共和国")));
        assertEquals("中国[2,4) 中国人[2,5)", hits(p.parseText("我是中国人")));
        // Of the two hits at offset 2, shortestSearch keeps 中国 and longestSearch keeps 中国人.
        assertEquals("中国[2,4)", hits(p.shortestSearch("我是中国人")));
        assertEquals("中国人[2,5)", hits(p.longestSearch("我是中国人")));
        // commonPrefixSearch matches only at the start of the text, so it returns the keys that
        // are prefixes of "abcde".
        assertEquals("abc[0,3) abcd[0,4)", hits(p.commonPrefixSearch("abcde")));
        assertEquals("abc[0,3) abcd[0,4)", hits(p.predictiveSearch("ab")));
        // Results come in char order: 华 (U+534E) sorts before 国 (U+56FD), so 中华人民共和国 comes before
        // 中国.
        assertEquals("中华人民共和国[0,7) 中国[0,2) 中国人[0,3)", hits(p.predictiveSearch("中")));
        // No key starts with 中华民, so the result is empty.
        assertEquals("", hits(p.predictiveSearch("中华民")));
        assertTrue(p.parseText("").isEmpty());
        assertTrue(p.parseText("没有词").isEmpty());
    }

    @Test
    public void readsTheTrieFileUntilTheDictionaryIsNewer() throws Exception {
        File f = dict();
        ParticipleFactory.loadSimpleParticipleWithoutParams(f);
        File trie = new File(f.getPath() + ".trie");
        assertTrue(trie.isFile());

        // changed but dated before the trie file: the trie file answers
        Dicts.rewrite(f, "人民", "民主");
        // The source is dated 10000 ms before the trie file, so the load answers with the old
        // words.
        f.setLastModified(trie.lastModified() - 10000);
        assertEquals("中国[2,4) 中国人[2,5)", hits(ParticipleFactory.loadSimpleParticipleWithoutParams(f).parseText("我是中国人")));

        // Now the source is 10000 ms newer, so the load reads the new lines and the old words are
        // gone.
        f.setLastModified(trie.lastModified() + 10000);
        SimpleParticiple p = ParticipleFactory.loadSimpleParticipleWithoutParams(f);
        assertEquals("人民[0,2) 民主[1,3)", hits(p.parseText("人民主")));
        assertEquals("", hits(p.parseText("我是中国人")));
    }

    @Test
    public void forcedReloadReadsANewerDictionary() throws Exception {
        File f = dict();
        SimpleParticiple simple = ParticipleFactory.loadSimpleParticipleWithoutParams(f);
        TailLoudsFileParticiple file = ParticipleFactory.loadFileParticiple(f, null);
        Dicts.rewrite(f, "人民", "民主");
        // loadTrie(true) builds a new trie and setMainDict swaps it into the participle that
        // already exists.
        simple.setMainDict(simple.getLoader().loadTrie(true));
        file.setMainDict(file.getLoader().loadTrie(true));
        assertEquals("人民[0,2) 民主[1,3)", hits(simple.parseText("人民主")));
        assertEquals("人民[0,2) 民主[1,3)", hits(file.parseText("人民主")));
    }
}
