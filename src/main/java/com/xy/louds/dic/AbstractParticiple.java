/*
 * Runs dictionary lookups over text with a trie supplied by subclasses, turning raw matches into
 * Hit objects with positions, restored keys and optional parameters. Every public search first
 * normalizes its input with loader.keyformat. It then asks the subclass's common-prefix or
 * predictive iterator for matches. Each match it keeps goes through attachHit, which shifts
 * positions, restores the key via loader.keyrestore and, unless withoutParam is set, calls
 * attachParam. The dictionary lives in mainDict, shared by all calls, and loaded() fills it lazily
 * from the loader.
 */
package com.xy.louds.dic;

import com.xy.louds.util.Hit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分词对象
 *
 * @param <T> 词典类型
 */
public abstract class AbstractParticiple<T> {
    /**
     * Volatile so the double-checked load in loaded() publishes the dictionary to other threads;
     * null means not yet loaded or already closed.
     */
    protected volatile T mainDict;
    protected ParticipleLoader<T> loader;

    public T getMainDict() {
        return mainDict;
    }

    public void setMainDict(T mainDict) {
        this.mainDict = mainDict;
    }

    public AbstractParticiple(ParticipleLoader<T> loader) {
        setLoader(loader);
    }


    /**
     * 文本分词
     *
     * @param msg 原文本
     * @return List<Hit>
     */
    public List<Hit> parseText(String msg) {
        return parseText(msg, false);
    }


    /**
     * 文本分词
     *
     * @param msg          原文本
     * @param withoutParam 是否不加载参数
     * @return List<Hit>
     */
    public List<Hit> parseText(String msg, boolean withoutParam) {
        String s = loader.keyformat(msg);
        Hit last;
        List<Hit> lexemes = new ArrayList<>();
        Iterator<Hit> it;
        // Tries every start position of the formatted text and keeps each prefix match of the
        // suffix from there, so overlapping and nested words all appear; for "abc" with words "ab"
        // and "b", start 0 yields "ab" and start 1 yields "b".
        for (int i = 0; i < s.length(); i++) {
            Iterable<Hit> hits = commonPrefixSearchIter(s.substring(i, s.length()));
            it = hits == null ? null : hits.iterator();
            if (it != null) {
                while (it.hasNext()) {
                    last = it.next();
                    if (last != null) {
                        // The offset i moves a match found relative to the suffix back into
                        // coordinates of the whole formatted text.
                        lexemes.add(attachHit(last, i, s, withoutParam));
                    }
                }
            }
        }
        return lexemes;
    }

    /**
     * 根据关键字获取参数信息
     *
     * @param keyword 关键字
     * @return Object
     */
    public Object fetchParams(String keyword) {
        String s = loader.keyformat(keyword);
        Hit hit;
        Iterable<Hit> hits = commonPrefixSearchIter(s);
        Iterator<Hit> it = hits == null ? null : hits.iterator();
        if (it != null) {
            while (it.hasNext()) {
                hit = it.next();
                // Only a match ending at the string length covers the whole keyword, so shorter
                // prefix matches are skipped; for "abc" with words "a" and "abc", only "abc"
                // qualifies.
                if (hit.getEnd() == s.length()) {
                    // Offset 0 leaves positions unshifted, and since withoutParam is false here,
                    // the param is loaded onto this hit before it is read.
                    attachHit(hit, 0, s);
                    return hit.getParam();
                }
            }
        }
        // Reached when no match spans the whole keyword or no dictionary is available.
        return null;
    }


    /**
     * 最短匹配
     *
     * @param msg 原文本
     * @return List<Hit>
     */
    public List<Hit> shortestSearch(String msg) {
        return shortestSearch(msg, false);
    }


    /**
     * 最短匹配
     *
     * @param msg          原文本
     * @param withoutParam 是否不加载参数
     * @return List<Hit>
     */
    public List<Hit> shortestSearch(String msg, boolean withoutParam) {
        String s = loader.keyformat(msg);
        Hit last;
        List<Hit> lexemes = new ArrayList<>();
        Iterator<Hit> it;
        for (int i = 0; i < s.length(); i++) {
            Iterable<Hit> hits = commonPrefixSearchIter(s.substring(i, s.length()));
            it = hits == null ? null : hits.iterator();
            // Keeps only the first match the iterator yields at each start position; positions
            // with no match add nothing.
            if (it != null && it.hasNext()) {
                last = it.next();
                lexemes.add(attachHit(last, i, s, withoutParam));
            }
        }
        return lexemes;
    }

    /**
     * 最长匹配
     *
     * @param msg 原文本
     * @return List<Hit>
     */
    public List<Hit> longestSearch(String msg) {
        return longestSearch(msg, false);
    }


    /**
     * 最长匹配
     *
     * @param msg          原文本
     * @param withoutParam 是否不加载参数
     * @return List<Hit>
     */
    public List<Hit> longestSearch(String msg, boolean withoutParam) {
        String s = loader.keyformat(msg);
        Hit last;
        List<Hit> lexemes = new ArrayList<>();
        Iterator<Hit> it;
        for (int i = 0; i < s.length(); i++) {
            Iterable<Hit> hits = commonPrefixSearchIter(s.substring(i, s.length()));
            it = hits == null ? null : hits.iterator();
            if (it != null) {
                // Reset for each start position so that an empty iterator adds nothing; the loop
                // drains the iterator and keeps its final match.
                last = null;
                while (it.hasNext()) {
                    last = it.next();
                }
                if (last != null) {
                    lexemes.add(attachHit(last, i, s, withoutParam));
                }
            }
        }
        return lexemes;
    }


    /**
     * 从 prefix  查的前缀
     *
     * @param prefix 前缀
     * @return List<Hit>
     */
    public List<Hit> predictiveSearch(String prefix) {
        return predictiveSearch(prefix, false);
    }

    /**
     * 从 prefix 开始查的前缀
     *
     * @param prefix       前缀
     * @param withoutParam 是否不加载参数
     * @return List<Hit>
     */
    public List<Hit> predictiveSearch(String prefix, boolean withoutParam) {
        String s = loader.keyformat(prefix);
        Hit hit;
        List<Hit> lexemes = new ArrayList<>();
        Iterable<Hit> hits = predictiveSearchIter(s);
        Iterator<Hit> it = hits == null ? null : hits.iterator();
        if (it != null) {
            while (it.hasNext()) {
                hit = it.next();
                // Offset -1 leaves positions as the trie reported them, since the search covers
                // the whole formatted prefix.
                lexemes.add(attachHit(hit, -1, s, withoutParam));
            }
        }
        return lexemes;
    }

    /**
     * 查的前缀
     *
     * @param prefix 前缀
     * @return List<Hit>
     */
    public List<Hit> commonPrefixSearch(String prefix) {
        return commonPrefixSearch(prefix, false);
    }

    /**
     * 查的前缀
     *
     * @param prefix       前缀
     * @param withoutParam 是否不加载参数
     * @return List<Hit>
     */
    public List<Hit> commonPrefixSearch(String prefix, boolean withoutParam) {
        String s = loader.keyformat(prefix);
        Hit hit;
        List<Hit> lexemes = new ArrayList<>();
        Iterable<Hit> hits = commonPrefixSearchIter(s);
        Iterator<Hit> it = hits == null ? null : hits.iterator();
        if (it != null) {
            while (it.hasNext()) {
                hit = it.next();
                lexemes.add(attachHit(hit, -1, s, withoutParam));
            }
        }
        return lexemes;
    }

    protected abstract Iterable<Hit> predictiveSearchIter(String prefix);

    protected abstract Iterable<Hit> commonPrefixSearchIter(String msg);

    protected Hit attachHit(Hit hit, int offset, String msg) {
        return attachHit(hit, offset, msg, false);
    }

    protected Hit attachHit(Hit hit, int offset, String msg, boolean withoutParam) {
        // 偏移边界
        if (offset > 0) {
            hit.bias(offset);
        }
        // 还原关键字
        if (hit.getKey() == null) {
            hit.subKey(msg);
        }
        // Length before restoring; if keyrestore changes it, begin and end are scaled by new
        // length over old, e.g. a 2-char key restored to 4 chars gives rate 2.0, so begin 3 and
        // end 5 become 6 and 10, with the int cast truncating any fraction.
        int rl = hit.getKey().length();
        hit.setKey(loader.keyrestore(hit.getKey()));
        if (rl != hit.getKey().length()) {
            float rate = (float) hit.getKey().length() / rl;
            hit.setBegin((int) (hit.getBegin() * rate));
            hit.setEnd((int) (hit.getEnd() * rate));
        }
        // 加载参数信息
        return withoutParam ? hit : attachParam(hit);
    }

    protected abstract Hit attachParam(Hit hit);

    /**
     * Releases the dictionary when the object is finalized, in addition to any explicit close
     * call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    public ParticipleLoader<T> getLoader() {
        return loader;
    }

    public void setLoader(ParticipleLoader<T> loader) {
        this.loader = loader;
    }

    public abstract void close();

    /**
     * 加载数据
     *
     * @return 词典是否已加载
     */
    protected boolean loaded() {
        // Double-checked locking on the loader: the outer check avoids locking once loaded, and
        // the inner one stops two threads from both loading; with no loader nothing loads and
        // false is returned.
        if (mainDict == null && loader != null) {
            synchronized (loader) {
                if (mainDict == null) {
                    mainDict = loader.loadTrie();
                }
            }
        }
        return mainDict != null;
    }

}
