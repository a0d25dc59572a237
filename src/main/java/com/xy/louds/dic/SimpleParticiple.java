/*
 * Segmenter over a TailLOUDSTrie: the constructor loads the trie from the loader at once, and both
 * searches turn the trie's (term, termId) pairs into Hit objects. attachParam then fills in a
 * hit's param through that same loader.
 */
package com.xy.louds.dic;

import com.xy.louds.louds.TailLOUDSTrie;
import com.xy.louds.util.Hit;
import com.xy.louds.util.Pair;
import com.xy.louds.util.Pair2HitIterable;

/**
 * louds tail分词器
 *
 */
public class SimpleParticiple extends AbstractParticiple<TailLOUDSTrie> {

    public SimpleParticiple(ParticipleLoader<TailLOUDSTrie> loader) {
        super(loader);
        mainDict = loader.loadTrie();
    }

    /**
     *  前缀搜索
     * @param prefix
     */
    @Override
    protected Iterable<Hit> predictiveSearchIter(String prefix) {
        if (!loaded()) return null;

        // A null result from the trie is passed on as null rather than as an empty iterable.
        Iterable<Pair<String, Integer>> it = mainDict.predictiveSearchWithTermId(prefix);
        return it == null ? null : new Pair2HitIterable(it);
    }


    /**
     * 公共前缀，分词
     * @param msg
     */
    @Override
    protected Iterable<Hit> commonPrefixSearchIter(String msg) {
        if (!loaded()) return null;

        Iterable<Pair<String, Integer>> it = mainDict.commonPrefixSearchWithTermId(msg);
        return it == null ? null : new Pair2HitIterable(it);
    }
    @Override
    protected Hit attachParam(Hit hit) {
        if (!loaded()) return null;
        // Changes and returns the same Hit; paramsIndex is the index that the loader's findParam
        // expects.
        hit.setParam(loader.findParam(hit.getParamsIndex()));
        return hit;
    }

    @Override
    public void close() {
        // The null check makes a second close a no-op.
        if (mainDict != null) {
            loader.clean();
            mainDict = null;
        }
    }

}
