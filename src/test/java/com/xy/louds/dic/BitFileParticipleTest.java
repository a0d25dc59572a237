/*
 * Tests BitFileParticiple in two ways: dictionaries whose numeric keys are packed by the loader,
 * and word dictionaries in each param mode, which must answer exactly as SimpleParticiple does.
 * Each test loads twice and overwrites the source with an older-dated stub in between. keyformat
 * and keyrestore are also checked directly for length, absence of the terminator, and round trips.
 */
package com.xy.louds.dic;

import com.xy.louds.tail.DefaultTailArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static com.xy.louds.dic.Dicts.hits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BitFileParticipleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void numericKeysArePackedAndReadBackFromTheFiles() throws Exception {
        // 138001 is a prefix of 1380013800, so the prefix and predictive searches below return
        // both keys.
        File f = Dicts.write(tmp.getRoot(), "phones.txt", "1380013800\t张三", "138001\t北京", "10086\t移动");
        BitFileParticiple first = ParticipleFactory.loadBitFileParticipleWithSingleKVParams(f.getPath(), true);
        // dated before the files: the next load can only answer from them
        Dicts.write(tmp.getRoot(), "phones.txt", "stale");
        BitFileParticiple second = ParticipleFactory.loadBitFileParticipleWithSingleKVParams(f.getPath(), true);
        second.close();
        for (BitFileParticiple p : Arrays.asList(first, second)) {
            // Hits are printed in key order as key[begin,end) followed by the param.
            assertEquals("138001[0,6)北京 1380013800[0,10)张三", hits(p.commonPrefixSearch("1380013800")));
            assertEquals("1380013800[0,10)张三", hits(p.longestSearch("1380013800").subList(0, 1)));
            assertEquals("138001[0,6)北京 1380013800[0,10)张三", hits(p.predictiveSearch("1380")));
            assertEquals("移动", p.fetchParams("10086"));
            // "1008" is only a prefix of the key 10086, so it has no params.
            assertNull(p.fetchParams("1008"));
        }
    }

    @Test
    public void wordDictionaryAnswersAsTheSimpleParticiple() throws Exception {
        // n gives each mode its own file, so one mode never finds the files another mode wrote.
        int n = 0;
        for (String[] mode : Dicts.MODES) {
            // The reference answers come from SimpleParticiple loaded over the same LINES in the
            // same mode.
            String expected = Dicts.expected(tmp.getRoot(), mode);
            String name = "dict" + n++;
            File f = Dicts.write(tmp.getRoot(), name, Dicts.LINES);
            boolean multi = Boolean.parseBoolean(mode[1]);
            BitFileParticiple first = ParticipleFactory.loadBitFileParticiple(f.getPath(), mode[0], false, multi);
            Dicts.write(tmp.getRoot(), name, "stale");
            BitFileParticiple second = ParticipleFactory.loadBitFileParticiple(f.getPath(), mode[0], false, multi);
            assertEquals(expected, Dicts.answers(first));
            assertEquals(expected, Dicts.answers(second));
        }
    }

    @Test
    public void keyformatPacksOnlyDigits() throws Exception {
        // The loader points at a file that is never written; only its key conversion is used here.
        BitFileParticipleLoader loader = new BitFileParticipleLoader(new File(tmp.getRoot(), "none"), null, true);
        for (String key : new String[]{"1234", "12345", "0000", "9"}) {
            String packed = loader.keyformat(key);
            // Two digits go into each char and an odd count rounds up: "12345" packs to 3 chars
            // and "9" to 1.
            assertEquals((key.length() + 1) / 2, packed.length());
            // A packed key must never contain the tail array's terminator character.
            assertEquals(-1, packed.indexOf(DefaultTailArray.TERMINATOR));
            assertEquals(key, loader.keyrestore(packed));
        }
        // a pair and a lone last digit differ
        assertEquals(2, loader.keyformat("105").length());
        assertEquals("105", loader.keyrestore(loader.keyformat("105")));
        // Text that holds any non-digit, and the empty string, passes through both directions
        // unchanged.
        for (String text : new String[]{"12a4", "", "电话10086"}) {
            assertEquals(text, loader.keyformat(text));
            assertEquals(text, loader.keyrestore(text));
        }
    }
}
