/*
 * Tests TailLoudsFileParticiple. A first load writes helper files beside the dictionary, and a
 * second load, made while the source is older than those files, must answer exactly like the first
 * and like SimpleParticiple. Further tests cover extreme-memory mode keeping tails and indexes in
 * files, params read back across many lines and from several threads, and the low-level
 * file-backed char sequence and index reading regions at byte offsets.
 */
package com.xy.louds.dic;

import com.xy.louds.tail.FileTailArray;
import com.xy.louds.tail.index.FileArrayTailIndex;
import com.xy.louds.util.BufferedRandomAccessFile;
import com.xy.louds.util.FileCharSequence;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileParticipleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void secondLoadReadsTheFilesAndAnswersAsTheFirst() throws Exception {
        // n gives every mode and memory setting its own dictionary file.
        int n = 0;
        for (String[] mode : Dicts.MODES) {
            boolean multi = Boolean.parseBoolean(mode[1]);
            String expected = Dicts.expected(tmp.getRoot(), mode);
            // With extremeMem true the second load must use FileTailArray and FileArrayTailIndex;
            // with false it must use neither.
            for (boolean extremeMem : new boolean[]{false, true}) {
                String name = "dict" + n++;
                File f = Dicts.write(tmp.getRoot(), name, Dicts.LINES);
                TailLoudsFileParticiple first = ParticipleFactory.loadFileParticiple(f.getPath(), mode[0], multi, extremeMem);
                assertTrue(new File(f.getPath() + ".idx").isFile());
                // The .idx file is always written, .obj only when a splitter is given, and .res
                // only in multi-KV mode.
                assertEquals(mode[0] != null, new File(f.getPath() + ".obj").isFile());
                assertEquals(multi, new File(f.getPath() + ".res").isFile());
                // dated before the files: the next load can only answer from them
                Dicts.write(tmp.getRoot(), name, "stale");
                TailLoudsFileParticiple second = ParticipleFactory.loadFileParticiple(f.getPath(), mode[0], multi, extremeMem);
                assertEquals(extremeMem, second.getMainDict().getTailArray() instanceof FileTailArray);
                assertEquals(extremeMem, second.getMainDict().getTailArray().getTailIndex() instanceof FileArrayTailIndex);
                assertEquals(expected, Dicts.answers(first));
                assertEquals(expected, Dicts.answers(second));
            }
        }
    }

    @Test
    public void paramsAcrossBatchesOfTheParamsFile() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 450; i++) {
            // Keys are zero-padded to three digits, for example k007 with value v7.
            lines.add(String.format("k%03d\tv%d", i, i));
        }
        File f = Dicts.write(tmp.getRoot(), "big.txt", lines.toArray(new String[0]));
        // The first load writes the files and its result is dropped. The source stays dated a
        // minute back, so the second load reads those files.
        ParticipleFactory.loadFileParticiple(f, "\t");
        TailLoudsFileParticiple p = ParticipleFactory.loadFileParticiple(f, "\t");
        for (int i = 0; i < 450; i++) {
            assertEquals("v" + i, p.fetchParams(String.format("k%03d", i)));
        }

        // rewrite dates the source now, later than the files, so the next load reads the new
        // single line and the earlier keys are gone.
        Dicts.rewrite(f, "k999\tnew");
        p = ParticipleFactory.loadFileParticiple(f, "\t");
        assertEquals("new", p.fetchParams("k999"));
        assertNull(p.fetchParams("k001"));
    }

    @Test
    public void paramsReadFromSeveralThreadsAtOnce() throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            lines.add("k" + i + ",v" + i);
        }
        File f = Dicts.write(tmp.getRoot(), "kv.txt", lines.toArray(new String[0]));
        // Multi-KV mode with a comma: every field is a key, so fetchParams("v5") returns the whole
        // line ["k5,v5"].
        TailLoudsFileParticiple p = ParticipleFactory.loadFileParticiple(f, ",", true);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        // Four threads make 1000 lookups each on one shared participle. same &= keeps going after
        // a mismatch but leaves the result false.
        for (int t = 0; t < 4; t++) {
            results.add(pool.submit(() -> {
                boolean same = true;
                for (int i = 0; i < 1000; i++) {
                    same &= Collections.singletonList("k" + i % 300 + ",v" + i % 300).equals(p.fetchParams("v" + i % 300));
                }
                return same;
            }));
        }
        for (Future<Boolean> r : results) {
            // get() rethrows any exception a task threw, wrapped in an ExecutionException, so a
            // failure inside a task also fails the test.
            assertTrue(r.get());
        }
        pool.shutdown();
    }

    @Test
    public void fileSequencesReadARegionWrittenAtAnOffset() throws Exception {
        File f = tmp.newFile();
        try (BufferedRandomAccessFile out = new BufferedRandomAccessFile(f, "rw")) {
            // File layout: 3 raw bytes at 0, the 5 chars at bytes 3 to 12, the three ints at bytes
            // 13 to 24, and a final int at 25 that lies outside both regions read below.
            out.write(new byte[]{1, 2, 3}, 0, 3);
            out.write("中文abc".toCharArray());
            out.write(new int[]{7, -1, 300000});
            out.writeInt(5);
        }
        // Byte offset 3 and byte length 10 give 5 chars, since each char takes 2 bytes.
        FileCharSequence chars = new FileCharSequence(f, 3, 10);
        assertEquals(5, chars.length());
        assertEquals('文', chars.charAt(1));
        assertEquals("文ab", chars.subSequence(1, 4).toString());
        // Offset 13 and length 12 cover exactly the three written ints, so the trailing 5 is not
        // part of the index.
        FileArrayTailIndex index = new FileArrayTailIndex(f, 13, 12);
        assertEquals(-1, index.get(1));
        assertArrayEquals(new int[]{7, -1, 300000}, index.getIndexes());
        assertEquals(300000, index.get(2));

        // closing the pool closes its pooled handles
        BufferedRandomAccessFile handle = chars.seek(0);
        // The handle from seek is handed back first, so it is one of the pooled handles that close
        // then shuts.
        chars.releaseParams(handle);
        chars.close();
        assertFalse(handle.getChannel().isOpen());
    }
}
