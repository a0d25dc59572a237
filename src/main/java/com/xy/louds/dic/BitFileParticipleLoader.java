/*
 * Dictionary loader whose parsing, parameter lookup, saving and key formatting are all delegated
 * to a TailLoudsFileParticipleLoader made with the same path and key param maker. It only differs
 * in what loadTrie hands back: the delegate's trie rewrapped as a TailLOUDSBitFileTrie, which
 * shares its parts.
 */
package com.xy.louds.dic;

import com.xy.louds.louds.TailLOUDSBitFileTrie;
import com.xy.louds.louds.TailLOUDSTrie;

import java.io.File;

/**
 * 文件分词器加载器：trie及参数保存在词典旁的.idx、.obj、.res文件中，按需读取。
 * 经由极限内存模式的TailLoudsFileParticipleLoader读写这些文件。
 */
public class BitFileParticipleLoader extends ParticipleLoader<TailLOUDSBitFileTrie> {

    private final TailLoudsFileParticipleLoader fileLoader;

    /**
     * @param path       词典路径
     * @param kpmaker    key param生成器，为null则不解析参数
     * @param pureNumKey key是否为纯数字
     */
    public BitFileParticipleLoader(File path, KeyParamMaker kpmaker, boolean pureNumKey) {
        super(path, kpmaker);
        fileLoader = new TailLoudsFileParticipleLoader(path, kpmaker, true, pureNumKey);
    }

    @Override
    public TailLOUDSBitFileTrie loadTrie(boolean reload) {
        // The wrapped trie is cached in the inherited field and rebuilt only on reload or on first
        // use; a null from the delegate leaves the cache null.
        if (reload || trie == null) {
            TailLOUDSTrie t = fileLoader.loadTrie(reload);
            trie = t == null ? null : new TailLOUDSBitFileTrie(t);
        }
        return trie;
    }

    @Override
    protected <U> void insert0(String key, U param) {
        fileLoader.insert0(key, param);
    }

    @Override
    public Object findParam(int index) {
        return fileLoader.findParam(index);
    }

    @Override
    public void saveTrie(TailLOUDSBitFileTrie dict) {
        fileLoader.saveTrie(dict);
    }

    @Override
    public String keyformat(String key) {
        return fileLoader.keyformat(key);
    }

    @Override
    public String keyrestore(String key) {
        return fileLoader.keyrestore(key);
    }

    @Override
    public void clean() {
        // Both the inherited state and the delegate's are cleared, since each loader keeps its
        // own.
        super.clean();
        fileLoader.clean();
    }
}
