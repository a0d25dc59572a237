/*
 * Turns (key, params index) pairs into Hits that each span the whole key, converting lazily as
 * iteration proceeds. iterator() returns the one instance built in the constructor, so the pairs
 * can be walked only once.
 */
package com.xy.louds.util;

import java.util.Iterator;

public class Pair2HitIterable implements Iterable<Hit> {

    Pair2HitIterator it;

    public Pair2HitIterable(Iterable<Pair<String, Integer>> res) {
        it = new Pair2HitIterator(res.iterator());
    }

    @Override
    public Iterator<Hit> iterator() {
        return it;
    }

    public static class Pair2HitIterator implements Iterator<Hit> {
        Iterator<Pair<String, Integer>> it;

        public Pair2HitIterator(Iterator<Pair<String, Integer>> res) {
            this.it = res;
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public Hit next() {
            Pair<String, Integer> p = it.next();
            Hit hit = new Hit();
            // For key "abc" the Hit covers begin 0 to end 3.
            hit.setBegin(0);
            hit.setEnd(p.getFirst().length());
            hit.setKey(p.getFirst());
            hit.setParamsIndex(p.getSecond());
            return hit;
        }
    }
}
