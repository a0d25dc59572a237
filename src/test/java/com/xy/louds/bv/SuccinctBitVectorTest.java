/*
 * Checks that several bit vectors give the same get and rank1 answers as a plain running count of
 * the bits: one built by appending, one restored from the built one's bytes and caches, and two
 * rank1-only vectors over the same bytes. rank0 and select0 are checked on the two full vectors.
 */
package com.xy.louds.bv;

import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.assertEquals;

public class SuccinctBitVectorTest {

    @Test
    public void rankAndSelectAgreeWithAPlainCount() {
        // several blocks and a partial last one; a run of ones leaves a block without 0 bits
        int n = 3 * BytesSuccinctBitVector.BLOCK + 9;
        boolean[] bits = new boolean[n];
        // A fixed seed keeps the random bit pattern the same on every run.
        Random rnd = new Random(7);
        for (int i = 0; i < n; i++) {
            bits[i] = i >= 250 && i < 550 || rnd.nextBoolean();
        }
        BytesSuccinctBitVector built = new BytesSuccinctBitVector(n);
        for (boolean b : bits) {
            built.append(b);
        }
        // The restored vector gets only what the getters expose, so any state the getters miss
        // would show up as a wrong rank or select.
        BytesSuccinctBitVector restored = new BytesSuccinctBitVector(built.getBytes(), built.getSize(),
                built.getSize0(), built.getNode1pos(), built.getNode2pos(), built.getNode3pos(),
                built.getCountCache0(), built.getIndexCache0());
        BytesRank1OnlySuccinctBitVector term = new BytesRank1OnlySuccinctBitVector(built.getBytes(), n);
        // This vector takes the first term vector's count cache instead of building its own.
        BytesRank1OnlySuccinctBitVector termRestored = new BytesRank1OnlySuccinctBitVector(built.getBytes(), n,
                term.getCountCache1());
        int zeros = 0;
        // i runs up to n so that rank at the very end is checked too. zeros counts the 0 bits
        // before i, so rank1(i) must equal i - zeros. For example, with bits 1,0 at i = 2, zeros
        // is 1 and rank1 is 1.
        for (int i = 0; i <= n; i++) {
            for (SuccinctBitVector v : new SuccinctBitVector[]{built, restored, term, termRestored}) {
                assertEquals("rank1 at " + i, i - zeros, v.rank1(i));
                if (i < n) {
                    assertEquals(bits[i], v.get(i));
                }
            }
            for (BytesSuccinctBitVector v : new BytesSuccinctBitVector[]{built, restored}) {
                assertEquals("rank0 at " + i, zeros, v.rank0(i));
                if (i < n && !bits[i]) {
                    // select0(k) must return the position of the k-th 0 bit, counting k from 0.
                    assertEquals("select0 of " + zeros, i, v.select0(zeros));
                }
            }
            // zeros is raised only after the checks, so while bit i is being checked it counts
            // only bits before i.
            if (i < n && !bits[i]) {
                zeros++;
            }
        }
        assertEquals(zeros, built.getSize0());
        assertEquals(zeros, term.getSize0());
        // zeros is now the total number of 0 bits, so there is no 0 bit with that index and
        // select0 returns -1.
        assertEquals(-1, restored.select0(zeros));
    }
}
