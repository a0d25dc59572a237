/*
 * Builds a TailLOUDSTrie from a PatriciaTrie and restores a second one from the built trie's
 * labels, bit vector, tail array and terminal bits. Both must give the same common-prefix and
 * predictive results, and those results must equal a brute-force scan of the sorted key set. pairs
 * also checks that each term id leads to its own key's param.
 */
package com.xy.louds.louds;

import com.xy.louds.bv.BytesRank1OnlySuccinctBitVector;
import com.xy.louds.bv.BytesSuccinctBitVector;
import com.xy.louds.louds.bvtree.LOUDSBvTree;
import com.xy.louds.patricia.PatriciaTrie;
import com.xy.louds.tail.DefaultTailArray;
import com.xy.louds.tail.index.ArrayTailIndex;
import com.xy.louds.util.Pair;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

public class TailLOUDSTrieTest {

    /**
     * Each key was stored with itself as its value, so the param at a hit's term id must equal the
     * hit's key.
     */
    private static String pairs(Iterable<Pair<String, Integer>> it, List<?> params) {
        StringBuilder sb = new StringBuilder();
        for (Pair<String, Integer> p : it) {
            // each term id points at its own key's param
            assertEquals(p.getFirst(), params.get(p.getSecond()));
            sb.append(p.getFirst()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void restoredTrieFindsWhatTheBuiltOneFinds() {
        // enough nodes for several bit vector blocks, keys that split each other's letters
        TreeSet<String> keys = new TreeSet<>();
        for (int i = 0; i < 400; i++) {
            // The keys are spread out in base 36; for example, i = 1 gives 7919, which is "63z",
            // and that also adds "63zxyz" and "6".
            String k = Integer.toString(i * 7919 % 100003, 36);
            keys.add(k);
            keys.add(k + "xyz");
            // Adding the first letter makes short keys prefixes of longer ones.
            keys.add(k.substring(0, 1));
        }
        PatriciaTrie patricia = new PatriciaTrie();
        for (String k : keys) {
            // Each key is inserted twice, and pairs requires the value to be the key itself, so
            // the second insert must replace the first.
            patricia.insert(k, "stale");
        }
        for (String k : keys) {
            patricia.insert(k, k);
        }
        TailLOUDSTrie built = new TailLOUDSTrie(patricia, new TrieParams<>());
        BytesSuccinctBitVector bv = built.getBvTree().getSbv();
        TailLOUDSTrie restored = new TailLOUDSTrie(built.size(), built.nodeSize(), built.getLabels(),
                new LOUDSBvTree(new BytesSuccinctBitVector(bv.getBytes(), bv.getSize(), bv.getSize0(),
                        bv.getNode1pos(), bv.getNode2pos(), bv.getNode3pos(), bv.getCountCache0(), bv.getIndexCache0())),
                new DefaultTailArray(built.getTailArray().getTail().toString(),
                        new ArrayTailIndex(built.getTailArray().getTailIndex().getIndexes())),
                new BytesRank1OnlySuccinctBitVector(built.getTerm().getBytes(), built.getTerm().getSize()));
        assertEquals(keys.size(), built.size());
        List<?> params = built.getParams();

        List<String> queries = new ArrayList<>(keys);
        // With "" every key is a predictive match, and "zzzzzz" tests a query past all the keys.
        queries.add("");
        queries.add("zzzzzz");
        for (String q : queries) {
            // q + "xyz!" lets both q and q + "xyz" match when q is a key. Keys hold only base-36
            // digits and letters, so "!" never extends a match.
            String common = pairs(built.commonPrefixSearchWithTermId(q + "xyz!"), params);
            assertEquals(common, pairs(restored.commonPrefixSearchWithTermId(q + "xyz!"), params));
            StringBuilder expected = new StringBuilder();
            for (String k : keys) {
                if ((q + "xyz!").startsWith(k)) {
                    expected.append(k).append(' ');
                }
            }
            // Expected matches are collected in TreeSet order, so shorter prefixes come first, in
            // the same order the trie must return them.
            assertEquals(expected.toString(), common);

            String predicted = pairs(built.predictiveSearchWithTermId(q), params);
            assertEquals(predicted, pairs(restored.predictiveSearchWithTermId(q), params));
            expected.setLength(0);
            // tailSet(q) starts at the first key not below q, and it keeps the sorted order that
            // the predictive results must follow.
            for (String k : keys.tailSet(q)) {
                if (k.startsWith(q)) {
                    expected.append(k).append(' ');
                }
            }
            assertEquals(expected.toString(), predicted);
        }
    }
}
