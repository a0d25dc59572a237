/*
 * Backs the searches with a TailLOUDSBitFileTrie from the loader, loaded eagerly in the
 * constructor and again lazily by loaded() after close.
 */
package com.xy.louds.dic;

import com.xy.louds.louds.TailLOUDSBitFileTrie;
import com.xy.louds.util.Hit;

public class BitFileParticiple extends AbstractParticiple<TailLOUDSBitFileTrie> {

    public BitFileParticiple(ParticipleLoader<TailLOUDSBitFileTrie> loader) {
        super(loader);
        this.mainDict = loader.loadTrie();
    }

    @Override
    protected Iterable<Hit> predictiveSearchIter(String prefix) {
        return !loaded() ? null : mainDict.predictiveSearch(prefix);
    }

    @Override
    protected Iterable<Hit> commonPrefixSearchIter(String msg) {
        return !loaded() ? null : mainDict.commonPrefixSearch(msg);
    }

    @Override
    protected Hit attachParam(Hit hit) {
        // Yields null instead of the hit when no dictionary can be loaded.
        if (!loaded()) {
            hit = null;
        } else {
            hit.setParam(loader.findParam(hit.getParamsIndex()));
        }
        return hit;
    }

    @Override
    public void close() {
        // The null check makes repeated close a no-op, and clearing mainDict lets a later search
        // reload through loaded().
        if (mainDict != null) {
            mainDict.close();
            loader.clean();
            mainDict = null;
        }
    }
}
