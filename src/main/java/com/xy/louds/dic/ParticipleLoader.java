/*
 * Abstract base for dictionary loaders that build a trie of type T from a text file, one line at a
 * time. loadFromRes feeds each line with its zero-based index into insert. insert either uses the
 * whole line as a key or asks the KeyParamMaker to turn it into several key-to-param entries, then
 * passes each formatted key to the subclass's insert0. Subclasses supply the trie storage,
 * serialization and the findParam lookup; the trie field is the shared result and clean clears it.
 */
package com.xy.louds.dic;

import com.xy.louds.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 分词器基类
 *
 */
public abstract class ParticipleLoader<T> {
    protected T trie;

    File path;
    protected abstract <U> void insert0(String key, U paramsIndex);
    KeyParamMaker kpmaker;

    public ParticipleLoader(String path, KeyParamMaker kpmaker) {
        this(new File(path), kpmaker);
    }

    /**
     * 构造加载器
     * @param path 文件路径
     * @param kpmaker key param生成器
     */
    public ParticipleLoader(File path, KeyParamMaker kpmaker) {
        if(kpmaker != null) {
            this.kpmaker = kpmaker;
        }
        this.path = path;
    }

    public KeyParamMaker getKpmaker() {
        return kpmaker;
    }

    public void setKpmaker(KeyParamMaker kpmaker) {
        this.kpmaker = kpmaker;
    }

    /**
     * 加载trie
     */
    public T loadTrie() {
        return loadTrie(false);
    }

    public T getTrie() {
        return trie;
    }

    /**
     * 根据paramsIndex获取参数
     * @param index
     */
    public abstract Object findParam(int index);

    public abstract T loadTrie(boolean ignoreSeri);

    public abstract void saveTrie(T dict);
    /**
     * 从资源文件装载，读取出错时只记录日志
     * @param dicFile 词典资源文件
     */
    public T loadFromRes(File dicFile) {

        // A missing file is not an error: the current trie, possibly null, is returned unchanged.
        if (dicFile == null || !dicFile.exists()) {
            return trie;
        }

        // The lock is on this File instance, so only callers that share the same File object are
        // serialized, not every reader of the same path.
        synchronized (dicFile) {
            BufferedReader br = null;
            try {
                try {
                    InputStream is = new FileInputStream(dicFile);
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    br = new BufferedReader(new InputStreamReader(is));
                    String line = br.readLine();
                    int idx = 0;
                    while (line != null) {
                        insert(idx, line);
                        line = br.readLine();
                        idx++;
                    }
                } finally {
                    if (br != null) br.close();
                }
            } catch (Throwable t) {
                Log.log(t.getMessage(), t);
            }

        }
        return trie;
    }

    public void insert(int resIdx, String line) {
        if (kpmaker == null) {
            insert0(keyformat(line), null);
        } else {
            // One line may produce several entries; resIdx is the line's zero-based position in
            // the file.
            Map<String, ?> map = kpmaker.make(resIdx, line);
            for (Map.Entry<String, ?> ent : map.entrySet()) {
                insert0(keyformat(ent.getKey()), ent.getValue());
            }
        }
    }

    /**
     * Identity hook that subclasses may override to normalize keys before insertion, with
     * keyrestore as its reverse.
     */
    public String keyformat(String key) {
        return key;
    }

    public String keyrestore(String key) {
        return key;
    }

    public void clean() {
        trie=null;
    }

    public static boolean newResFile(File seriDicFile, File resDicFile) {
        // Equal modification times return true, so the resource counts as newer; with no resource
        // file the result is false whatever the serialized file is.
        if (resDicFile == null || !resDicFile.exists()) return false;
        else if (seriDicFile == null || !seriDicFile.isFile()) return true;
        else return seriDicFile.lastModified() <= resDicFile.lastModified();
    }
}
