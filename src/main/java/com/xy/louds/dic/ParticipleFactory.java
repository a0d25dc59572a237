/*
 * Builds ready-to-use segmenters over a dictionary file in three families: BitFileParticiple,
 * TailLoudsFileParticiple and SimpleParticiple. Each String-path overload wraps the path in a
 * File. Each convenience overload fixes some of the splitter, multiKV, pureNumKey or extremeMem
 * arguments, then delegates to the one full builder of its family. Each full builder picks a
 * KeyParamMaker from the splitter and the multiKV flag, passes the file, that maker and any
 * remaining flags to a family-specific loader, and wraps that loader in the segmenter.
 */
package com.xy.louds.dic;

import java.io.File;

/**
 * 分词器包装factory
 *
 */
public class ParticipleFactory {

    /**
     * 加载无参数分词器
     * @param path
     * @param pureNumKey key是否为纯数字
     */
    public static BitFileParticiple loadBitFileParticipleWithoutParams(String path, boolean pureNumKey) {
        // A null splitter means no KeyParamMaker is created, so the loader gets a null maker; in
        // ParticipleLoader.insert that makes the whole line the key, with a null param.
        return loadBitFileParticiple(path, null, pureNumKey, false);
    }

    public static BitFileParticiple loadBitFileParticipleWithoutParams(File path, boolean pureNumKey) {
        return loadBitFileParticiple(path, null, pureNumKey, false);
    }

    /**
     * 加载以制表为分隔符的多维检索参数的分词器
     * @param path
     * @param pureNumKey key是否为纯数字
     */
    public static BitFileParticiple loadBitFileParticipleWithMultiKVParams(String path, boolean pureNumKey) {
        // A tab splitter with multiKV true selects KVTKeyParamMaker, which receives the tab as its
        // separator.
        return loadBitFileParticiple(path, "\t", pureNumKey, true);
    }

    public static BitFileParticiple loadBitFileParticipleWithMultiKVParams(File path, boolean pureNumKey) {
        return loadBitFileParticiple(path, "\t", pureNumKey, true);
    }

    /**
     * Works like the two-argument form but takes a caller-chosen separator; a null or empty
     * separator behaves like the WithoutParams variants.
     */
    public static BitFileParticiple loadBitFileParticipleWithMultiKVParams(String path, String kvspliter, boolean pureNumKey) {
        return loadBitFileParticiple(path, kvspliter, pureNumKey, true);
    }

    public static BitFileParticiple loadBitFileParticipleWithMultiKVParams(File path,String kvspliter, boolean pureNumKey) {
        return loadBitFileParticiple(path, kvspliter, pureNumKey, true);
    }


    /**
     * 加载以制表为分隔符的单维检索参数的分词器
     * @param path
     * @param pureNumKey key是否为纯数字
     */
    public static BitFileParticiple loadBitFileParticipleWithSingleKVParams(String path, boolean pureNumKey) {
        // With multiKV false the tab only has to be non-empty, because DefaultKeyParamMaker is
        // constructed without any separator.
        return loadBitFileParticiple(path, "\t", pureNumKey, false);
    }

    public static BitFileParticiple loadBitFileParticipleWithSingleKVParams(File path, boolean pureNumKey) {
        return loadBitFileParticiple(path, "\t", pureNumKey, false);
    }

    public static BitFileParticiple loadBitFileParticipleWithSingleKVParams(String path, String kvspliter, boolean pureNumKey) {
        return loadBitFileParticiple(path, kvspliter, pureNumKey, false);
    }

    public static BitFileParticiple loadBitFileParticipleWithSingleKVParams(File path, String kvspliter, boolean pureNumKey) {
        return loadBitFileParticiple(path, kvspliter, pureNumKey, false);
    }

    public static BitFileParticiple loadBitFileParticiple(String path, String kvspliter, boolean pureNumKey, boolean multiKV) {
        return loadBitFileParticiple(new File(path), kvspliter, pureNumKey, multiKV);
    }

    public static BitFileParticiple loadBitFileParticiple(File path, String kvspliter, boolean pureNumKey, boolean multiKV) {
        KeyParamMaker kvm = null;

        // Maker choice: a null or empty kvspliter gives no maker; otherwise multiKV picks
        // KVTKeyParamMaker(kvspliter) or DefaultKeyParamMaker(). For example, ("\t", false) yields
        // a DefaultKeyParamMaker, and (" ", true) yields a KVTKeyParamMaker with a space
        // separator.
        if (kvspliter != null && !kvspliter.isEmpty()) {

            if (multiKV) {
                kvm = new KVTKeyParamMaker(kvspliter);
            } else {
                kvm = new DefaultKeyParamMaker();
            }
        }

        // pureNumKey goes only to the loader, and the BitFileParticiple constructor receives that
        // loader.
        return new BitFileParticiple(new BitFileParticipleLoader(path, kvm, pureNumKey));
    }



    /**
     * 加载louds +tail分词器
     * @param path 词典路径
     * @param kvspliter 分隔符，为null或空则不解析参数
     */
    public static TailLoudsFileParticiple loadFileParticiple(String path, String kvspliter) {
        // Defaults multiKV and extremeMem to false, so a non-empty splitter here always means a
        // DefaultKeyParamMaker.
        return loadFileParticiple(new File(path), kvspliter, false);
    }

    public static TailLoudsFileParticiple loadFileParticiple(File path, String kvspliter) {
        return loadFileParticiple(path, kvspliter,false);
    }

    public static TailLoudsFileParticiple loadFileParticiple(String path, String kvspliter,boolean multiKV) {
        return loadFileParticiple(new File(path), kvspliter, multiKV);
    }

    public static TailLoudsFileParticiple loadFileParticiple(String path, String kvspliter,boolean multiKV, boolean extremeMem) {
        return loadFileParticiple(new File(path), kvspliter, multiKV, extremeMem);
    }

    public static TailLoudsFileParticiple loadFileParticiple(File path, String kvspliter, boolean multiKV) {
        return loadFileParticiple(path, kvspliter, multiKV, false);
    }

    public static TailLoudsFileParticiple loadFileParticiple(File path, String kvspliter, boolean multiKV, boolean extremeMem) {
        KeyParamMaker kvm = null;

        // Same maker selection as loadBitFileParticiple: empty or null means none, and multiKV
        // decides between the two makers.
        if (kvspliter != null && !kvspliter.isEmpty()) {
            if (multiKV) {
                kvm = new KVTKeyParamMaker(kvspliter);
            } else {
                kvm = new DefaultKeyParamMaker();
            }
        }

        // extremeMem is only forwarded to TailLoudsFileParticipleLoader; nothing in this factory
        // reads it.
        return new TailLoudsFileParticiple(new TailLoudsFileParticipleLoader(path, kvm, extremeMem));
    }


    /**
     * 加载无参数分tail louds分词器
     * @param path
     */
    public static SimpleParticiple loadSimpleParticipleWithoutParams(String path) {
        return loadSimpleParticipleWithoutParams(new File(path));
    }

    public static SimpleParticiple loadSimpleParticipleWithoutParams(File path) {
        // Passes a null splitter, so no maker is created and lines are inserted without params.
        return loadSimpleParticiple(path, null, false);
    }


    public static SimpleParticiple loadSimpleParticiple(String path) {
        return loadSimpleParticiple(new File(path));
    }

    public static SimpleParticiple loadSimpleParticiple(File path) {
        // Unlike the two-argument loadFileParticiple, this one-argument form defaults to a tab
        // splitter, so it does attach a DefaultKeyParamMaker.
        return loadSimpleParticiple(path, "\t", false);
    }

    public static SimpleParticiple loadSimpleParticiple(String path, String kvspliter) {
        return loadSimpleParticiple(new File(path), kvspliter, false);
    }

    public static SimpleParticiple loadSimpleParticiple(File path, String kvspliter) {
        return loadSimpleParticiple(path, kvspliter, false);
    }



    public static SimpleParticiple loadSimpleParticiple(String path, String kvspliter,boolean multiKV) {
        return loadSimpleParticiple(new File(path), kvspliter, multiKV);
    }

    public static SimpleParticiple loadSimpleParticiple(File path, String kvspliter, boolean multiKV) {
        KeyParamMaker kvm = null;

        if (kvspliter != null && !kvspliter.isEmpty()) {
            if (multiKV) {
                kvm = new KVTKeyParamMaker(kvspliter);
            } else {
                kvm = new DefaultKeyParamMaker();
            }
        }

        // SimpleParticiple's constructor calls loadTrie on this loader at once, so the dictionary
        // is read before this method returns.
        return new SimpleParticiple(new TailLoudsParticipleLoader(path, kvm));
    }


}
