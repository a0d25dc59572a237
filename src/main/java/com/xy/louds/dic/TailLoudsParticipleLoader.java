/*
 * Loads a word dictionary file into a TailLOUDSTrie and caches the built trie in a sibling file
 * named after the source path plus ".trie", using one shared Kryo instance. The constructor's init
 * sets triefile and hasParams before the first load. loadTrie(boolean) reads the cache through
 * loadKryoTrie when newResFile(triefile, path) returns false; otherwise, or when that read fails,
 * it parses the source. Parsing goes through loadFromRes: insert0 fills a temporary PatriciaTrie,
 * which becomes a TailLOUDSTrie and is then written back by saveKryoTrie. saveKryoTrie and
 * loadKryoTrie must write and read the same fields in the same order.
 */
package com.xy.louds.dic;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.xy.louds.bv.BytesRank1OnlySuccinctBitVector;
import com.xy.louds.bv.BytesSuccinctBitVector;
import com.xy.louds.bv.SuccinctBitVector;
import com.xy.louds.louds.TailLOUDSTrie;
import com.xy.louds.louds.TrieParams;
import com.xy.louds.louds.bvtree.LOUDSBvTree;
import com.xy.louds.patricia.PatriciaTrie;
import com.xy.louds.patricia.PatriciaTrieNode;
import com.xy.louds.tail.DefaultTailArray;
import com.xy.louds.tail.index.ArrayTailIndex;
import com.xy.louds.util.IntArray;
import com.xy.louds.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * louds词典
 * 
 * 文件加载的第二层封装。主要提供词典的文件到louds trie的内容加载
 */
public class TailLoudsParticipleLoader extends ParticipleLoader<TailLOUDSTrie> {
	public static final String SUFFIX_TRIE = ".trie";
	
	private static Kryo kryo = null;
	private static AtomicBoolean loadedKryo = new AtomicBoolean(false);
	/**
	 * Builds the shared Kryo once, using double-checked locking on loadedKryo. Any Throwable here,
	 * such as the Kryo classes being absent, turns KRYO_SERI_ENABLE off, so later calls return
	 * false and callers fall back to parsing the source.
	 */
	static boolean loadKryo(){
		if(KRYO_SERI_ENABLE){
			try {
				if(!loadedKryo.get()){
					synchronized (loadedKryo) {
						if(loadedKryo.get())return true;
						kryo = new Kryo();
						// With reference tracking off, every object is written in full. The
						// registration order below gives each class its id, so it must match
						// between the run that writes a .trie file and the one that reads it.
						kryo.setReferences(false);
						kryo.register(byte[].class);
						kryo.register(int[].class);
						kryo.register(IntArray.class);
						kryo.register(char[].class);
						kryo.register(StringBuilder.class);
						loadedKryo.set(true);
					}
				}
			} catch (Throwable e) {
				KRYO_SERI_ENABLE = false;
			}
		}
		return loadedKryo.get();
	}

	/**
	 * 如果使用kryo序列化。需要增加 kryo 的 jar
	 */
	public static boolean KRYO_SERI_ENABLE  = true;
	
	
	protected File triefile;

	/**
	 * init runs inside the constructor, so the trie is loaded as soon as the loader exists.
	 */
	public TailLoudsParticipleLoader(File path, KeyParamMaker kpmaker) {
		super(path, kpmaker);
		trie = init();
	}
	
	protected TailLOUDSTrie init() {
		try {
			triefile = new File(path.getCanonicalPath()+SUFFIX_TRIE);
		} catch (IOException e) {
			Log.log(e.getMessage(), e);
		}
		// hasParams decides whether the params and res lists are part of the .trie file. It is
		// fixed here and must agree between saving and loading.
		this.hasParams  = kpmaker != null;
		if(this.hasParams){
			kpmaker.pcls();
		}
		return loadTrie();
	}

	@Override
	public TailLOUDSTrie loadTrie(boolean reload) {
		// Without reload, a trie already in memory is returned as is.
		if(!reload && trie!=null)return trie;
		// Null means neither the source nor the cache exists.
		if(!path.exists() && !triefile.exists())return null;
		
		// a forced reload drops the cached trie
		trie = null;
		//文件比较
		if(!newResFile(triefile, path)){
			if(triefile.exists()){
				trie = loadKryoTrie();
			}
		}
		// Covers both a cache that newResFile rejects and one that loadKryoTrie could not read.
		if(trie == null && path.exists()){
			trie = loadFromRes(path);
		}
		return trie;
	}
	
	boolean hasParams;
	/**
	 * patricia trie of temp
	 */
	private PatriciaTrie temptrie;
	
	/**
	 * 从文件加载louds trie。主要创建一个temp patricia trie。然后加载到临时字典去。
	 */
	@Override
	public TailLOUDSTrie loadFromRes(File dicFile) {
		// temptrie must exist before super.loadFromRes runs, because insert0 writes every entry
		// into it.
		temptrie = new PatriciaTrie();
		super.loadFromRes(dicFile);
		TrieParams trieParams = null;
		if(kpmaker!=null){
			trieParams = new TrieParams();
		}
		TailLOUDSTrie tempTrie = new TailLOUDSTrie(temptrie, trieParams);
		// The cache is written before the trie is published. A failed save is only logged and
		// still returns the parsed trie.
		saveTrie(tempTrie);
		trie = tempTrie;
		// Dropping the Patricia trie frees it once the compact trie is built.
		temptrie = null;
		return trie;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <U> void insert0(String key, U param) {
		// For a duplicate key, the existing value and the new one are merged by kpmaker.duplicates
		// before the insert replaces the entry. A first-seen key stores param unchanged.
		PatriciaTrieNode<U> trieNode = temptrie.getNode(key);
		U value = trieNode==null?null:trieNode.getParams();
		if(value!=null)param = kpmaker.duplicates(value,param);
		temptrie.insert(key, param);
	}
	
	//从trie文件反序列化louds trie
	
	private TailLOUDSTrie loadKryoTrie(){
		Input kryoInput = null;
		TailLOUDSTrie trie = null;
		try {
			// If Kryo is unavailable, this returns null and loadTrie parses the source instead.
			if(triefile.exists() && loadKryo()){
				kryoInput = new Input(new FileInputStream(triefile));
				// Kryo instances are not thread-safe, so all reads and writes share this lock.
				synchronized (kryo) {
					int size = kryo.readObject(kryoInput, int.class);
					int nodesize = kryo.readObject(kryoInput, int.class);
					char[] labels = kryo.readObject(kryoInput, char[].class);

					CharSequence charSequence = kryo.readObject(kryoInput, StringBuilder.class);
					int[] indexs = kryo.readObject(kryoInput, int[].class);

					ArrayTailIndex tailIndex = new ArrayTailIndex(indexs);
					DefaultTailArray tailArray = new DefaultTailArray(charSequence,tailIndex);

					byte[] bytes = kryo.readObject(kryoInput, byte[].class);
					int size0 = kryo.readObject(kryoInput, int.class);
					int size1 = kryo.readObject(kryoInput, int.class);
					int pos1 = kryo.readObject(kryoInput, int.class);
					int pos2 = kryo.readObject(kryoInput, int.class);
					int pos3 = kryo.readObject(kryoInput, int.class);
					int[] countCache0 = kryo.readObject(kryoInput, int[].class);
					IntArray indexCache0 = kryo.readObject(kryoInput, IntArray.class);
					// The fields arrive in write order. The local size0 holds getSize() and size1
					// holds getSize0(), matching the variable names used in saveKryoTrie.
					BytesSuccinctBitVector bytesSuccinctBitVector = new  BytesSuccinctBitVector(bytes,size0,size1,pos1,pos2,pos3,countCache0,indexCache0);
					LOUDSBvTree loudsBvTree = new LOUDSBvTree(bytesSuccinctBitVector);

					bytes = kryo.readObject(kryoInput, byte[].class);
					size0 = kryo.readObject(kryoInput, int.class);
					countCache0 = kryo.readObject(kryoInput, int[].class);
					// The terminal-flag vector keeps only its rank-1 count cache, which was
					// written from getCountCache1.
					BytesRank1OnlySuccinctBitVector rank1OnlySuccinctBitVector = new BytesRank1OnlySuccinctBitVector(bytes,size0,countCache0);

					trie = new TailLOUDSTrie(size,nodesize,labels,loudsBvTree,tailArray,rank1OnlySuccinctBitVector);
					if(hasParams){
						List params  = kryo.readObject(kryoInput,ArrayList.class);
						trie.setParams(params);
						List res  = kryo.readObject(kryoInput,ArrayList.class);
						List<String> lres = kpmaker.getRes();
						// The saved res strings are appended to the maker's list, so the indices
						// stored in params resolve in findParam.
						if(lres!=null)lres.addAll(res);
					}
				}
			}
		} catch (Throwable e) {
			// a file cut short, or saved without params, is parsed again from the source
			trie = null;
		} finally{
			if(kryoInput!=null)kryoInput.close();
		}
		return trie;
	}
	
	@Override
	public void saveTrie(TailLOUDSTrie trie) {
		saveKryoTrie(trie);
	}

	/**
	 * 序列化到缓存中
	 */
	public boolean saveKryoTrie(TailLOUDSTrie trie) {
		// Writing needs a trie, a source path and a loaded Kryo. If any is missing, nothing is
		// written and false is returned.
		boolean flag = trie!=null && path!=null && TailLoudsParticipleLoader.loadKryo();
		if(flag){
			synchronized (kryo) {
				Output output = null;
				try {
					// The old cache is removed before a new stream is opened on the same file.
					if(triefile.exists())triefile.delete();
					output = new Output(new FileOutputStream(triefile));
					
					kryo.writeObject(output, trie.size());
					kryo.writeObject(output, trie.nodeSize());
					kryo.writeObject(output, trie.getLabels());
					kryo.writeObject(output, trie.getTailArray().getTail());
					kryo.writeObject(output, trie.getTailArray().getTailIndex().getIndexes());
					SuccinctBitVector bitVector = trie.getBvTree().getSbv();
					byte[] bytes = bitVector.getBytes();
					int size0 = bitVector.getSize();
					int size1 = bitVector.getSize0();
					int pos1 = bitVector.getNode1pos();
					int pos2 = bitVector.getNode2pos();
					int pos3 = bitVector.getNode3pos();
					int[] countCache0 = bitVector.getCountCache0();
					IntArray indexCache0 = bitVector.getIndexCache0();
					kryo.writeObject(output, bytes);
					kryo.writeObject(output, size0);
					kryo.writeObject(output, size1);
					kryo.writeObject(output, pos1);
					kryo.writeObject(output, pos2);
					kryo.writeObject(output, pos3);
					kryo.writeObject(output, countCache0);
					kryo.writeObject(output, indexCache0);

					// The second bit vector is the terminal-flag vector. Only its bytes, size and
					// rank-1 cache are stored.
					bitVector = trie.getTerm();
					kryo.writeObject(output, bitVector.getBytes());
					kryo.writeObject(output, bitVector.getSize());
					kryo.writeObject(output, bitVector.getCountCache1());
					if(hasParams){
						List params = trie.getParams();
						kryo.writeObject(output, params);
						List<String> res = kpmaker.getRes();
						// kryo writes no null: a maker without res saves an empty list
						kryo.writeObject(output, res == null ? new ArrayList<String>() : res);
					}
				} catch (Throwable e) {
					Log.log(e.getMessage(), e);
					flag = false;
				} finally{
					if(output!=null)output.close();
				}
			}
		}
		// A failed write is logged and returns false.
		return flag;
	}

	/**
	 * 从trie中获取参数
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object findParam(int id) {
		// id indexes the params list stored with the trie.
		if(!hasParams)return null;
		Object obj = ((List<Object>)trie.getParams()).get(id);
		if(obj!=null){
			List<String> res = kpmaker.getRes();
			if(res!=null){
				List<Object> list = new ArrayList<Object>(3);
				// Stored numbers are indices into res. For example, with obj = int[]{2, 0} and res
				// = ["a", "b", "c"], the method returns ["c", "a"].
				if(obj instanceof List){
					List<Integer> objs = (List<Integer>) obj;
					for(Integer i:objs){
						list.add(res.get(i));
					}
				}else if(obj instanceof int[]){
					int[] objs = (int[]) obj;
					for(int i:objs){
						list.add(res.get(i));
					}
				}
				obj = list;
			}
		}
		// When res is null, the stored object is returned unchanged.
		return obj;
	}

}
