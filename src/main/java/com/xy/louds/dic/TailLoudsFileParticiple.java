/*
 * Adds no behaviour to SimpleParticiple; its constructor only passes the loader up.
 */
package com.xy.louds.dic;

import com.xy.louds.louds.TailLOUDSTrie;

/**
 * louds tail分词器
 *
 */
public class TailLoudsFileParticiple extends SimpleParticiple {

    public TailLoudsFileParticiple(ParticipleLoader<TailLOUDSTrie> loader) {
        super(loader);
    }

}
