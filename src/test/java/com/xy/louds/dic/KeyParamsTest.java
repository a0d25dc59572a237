/*
 * Tests how dictionary lines become keys and params. In single-KV mode a key gets the text after
 * the splitter, and a later duplicate line wins. In multi-KV mode every field is a key, and its
 * params are all the whole lines that hold it. Params still come back after a dictionary was first
 * cached without them, and a dictionary loaded without params keeps whole lines as keys. The two
 * key-param makers are also checked directly.
 */
package com.xy.louds.dic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.xy.louds.dic.Dicts.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class KeyParamsTest {

    // Each test rewrites the dictionary after the first load, dated before the cache, so the
    // second participle can only answer from the cache.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void singleKVGivesEachKeyItsValue() throws Exception {
        // banana appears twice; the check below expects the later value 香蕉.
        File f = Dicts.write(tmp.getRoot(), "kv.txt", "apple\t苹果", "banana\t芭蕉", "app\t应用", "banana\t香蕉");
        SimpleParticiple first = ParticipleFactory.loadSimpleParticiple(f.getPath());
        Dicts.write(tmp.getRoot(), "kv.txt", "stale");
        // The second participle is loaded inside the list, after the stub was written.
        for (SimpleParticiple p : Arrays.asList(first, ParticipleFactory.loadSimpleParticiple(f.getPath()))) {
            assertEquals("苹果", p.fetchParams("apple"));
            assertEquals("香蕉", p.fetchParams("banana"));
            // Both app and apple start at offset 3 of "an apple", so parseText reports both, each
            // with its own param.
            assertEquals("app[3,6)应用 apple[3,8)苹果", hits(p.parseText("an apple")));
            // With true, the hits carry no params.
            assertEquals("app[3,6) apple[3,8)", hits(p.parseText("an apple", true)));
            assertNull(p.fetchParams("pear"));
            // "appl" is only a prefix of keys, so it has no params.
            assertNull(p.fetchParams("appl"));
        }
    }

    @Test
    public void multiKVGivesEachKeyTheLinesThatHoldIt() throws Exception {
        for (String sep : new String[]{"\t", ","}) {
            // The file name takes the separator's char code, so the tab gives "kv9.txt" and the
            // comma gives "kv44.txt".
            File f = Dicts.write(tmp.getRoot(), "kv" + (int) sep.charAt(0) + ".txt",
                    "apple" + sep + "苹果" + sep + "pingguo", "pear" + sep + "梨" + sep + "li", "plum" + sep + "李" + sep + "li");
            SimpleParticiple first = ParticipleFactory.loadSimpleParticiple(f.getPath(), sep, true);
            Dicts.write(tmp.getRoot(), f.getName(), "stale");
            for (SimpleParticiple p : Arrays.asList(first, ParticipleFactory.loadSimpleParticiple(f.getPath(), sep, true))) {
                assertEquals(Collections.singletonList("apple" + sep + "苹果" + sep + "pingguo"), p.fetchParams("苹果"));
                // "li" is a field of two lines, so its params list both lines in file order.
                assertEquals(Arrays.asList("pear" + sep + "梨" + sep + "li", "plum" + sep + "李" + sep + "li"), p.fetchParams("li"));
                // A hit's param is the same list that fetchParams returns for that key.
                assertEquals(p.fetchParams("li"), p.parseText("说li").get(0).getParam());
            }
        }
    }

    @Test
    public void paramsOfADictionaryCachedWithoutThem() throws Exception {
        File f = Dicts.write(tmp.getRoot(), "kv.txt", "apple\t苹果");
        // Both participle kinds first cache the dictionary without params.
        ParticipleFactory.loadSimpleParticipleWithoutParams(f);
        ParticipleFactory.loadFileParticiple(f, null);
        // The one-argument load gives params split at the tab, the same as the explicit tab in the
        // next call.
        assertEquals("苹果", ParticipleFactory.loadSimpleParticiple(f).fetchParams("apple"));
        assertEquals("苹果", ParticipleFactory.loadFileParticiple(f, "\t").fetchParams("apple"));
    }

    @Test
    public void withoutParamsHitsCarryNone() throws Exception {
        File f = Dicts.write(tmp.getRoot(), "kv.txt", "apple\t苹果", "app\t应用");
        SimpleParticiple p = ParticipleFactory.loadSimpleParticipleWithoutParams(f);
        // the whole line is the key
        assertEquals("apple\t苹果[0,8)", hits(p.parseText("apple\t苹果")));
        // Without params, even a key that matches a whole line has nothing to fetch.
        assertNull(p.fetchParams("apple\t苹果"));
    }

    @Test
    public void makersSplitLinesAndJoinDuplicates() {
        DefaultKeyParamMaker single = new DefaultKeyParamMaker();
        // A line with no tab becomes a key whose value is the empty string.
        assertEquals(Collections.singletonMap("key", ""), single.make(0, "key"));
        // Only the first tab splits, so "v\tw" stays the whole value.
        assertEquals(Collections.singletonMap("k", "v\tw"), single.make(1, "k\tv\tw"));
        // A line that starts with a tab has an empty key and gives no entries.
        assertTrue(single.make(2, "\tv").isEmpty());

        KVTKeyParamMaker multi = new KVTKeyParamMaker("|");
        // Empty fields between splitters are dropped, so "a||b|" yields the keys a and b in line
        // order.
        Map<String, ?> first = multi.make(0, "a||b|");
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(first.keySet().toArray()));
        assertTrue(multi.make(1, "||").isEmpty());
        // a line with no splitter is one key
        Map<String, ?> second = multi.make(2, "a");
        // duplicates merges the two entries for "a" into the line numbers 0 and 1, which index
        // into getRes; getRes keeps the raw lines in the order they were read.
        assertEquals(Arrays.asList(0, 1), multi.duplicates(first.get("a"), second.get("a")));
        assertEquals(Arrays.asList("a||b|", "a"), multi.getRes());
    }
}
