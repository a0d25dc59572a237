/*
 * Builds a LOUDS trie with a tail array from a dictionary source and caches it with Kryo in three
 * sibling files: the trie (.idx), per-key params (.obj) and, for list-valued params, a string pool
 * (.res). loadTrie prefers the Kryo cache and falls back to loadFromRes. During loadFromRes,
 * insert0 fills a temporary PatriciaTrie, which is then converted and written by saveKryoTrie.
 * findParam later reads one param entry by index from the params file, using 200-entry batch
 * offsets. One shared Kryo instance, guarded by its own monitor, serves every read and write.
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
import com.xy.louds.tail.FileTailArray;
import com.xy.louds.tail.TailArray;
import com.xy.louds.tail.index.ArrayTailIndex;
import com.xy.louds.tail.index.FileArrayTailIndex;
import com.xy.louds.tail.index.TailIndex;
import com.xy.louds.util.BufferedRandomAccessFile;
import com.xy.louds.util.IntArray;
import com.xy.louds.util.Log;
import com.xy.louds.util.RandomAccessFilePool;
import com.xy.louds.util.RandomAccessInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TailLoudsFileParticipleLoader extends ParticipleLoader<TailLOUDSTrie> {

    /**
     * Shared by all instances; created once by loadKryo and used only inside synchronized (kryo)
     * blocks.
     */
    private static Kryo kryo=null;
    private static AtomicBoolean loadedKryo=new AtomicBoolean(false);
    public static boolean KRYO_SERI_ENABLE=true;

    /**
     * Double-checked lazy setup: the outer get skips locking once Kryo is ready, and the inner
     * re-check stops two threads from both building it. Any failure turns KRYO_SERI_ENABLE off, so
     * later calls return the stored flag without retrying.
     */
    static boolean loadKryo(){
        if(!KRYO_SERI_ENABLE){
            return loadedKryo.get();
        }
        try{
            if(!loadedKryo.get()){
                synchronized (loadedKryo){
                    if(loadedKryo.get()){
                        return true;
                    }
                    kryo=new Kryo();
                    // References are off, so shared objects are written again each time rather
                    // than as back-references.
                    kryo.setReferences(false);
                    kryo.register(byte[].class);
                    kryo.register(int[].class);
                    kryo.register(IntArray.class);
                    kryo.register(char[].class);
                    kryo.register(StringBuilder.class);
                    loadedKryo.set(true);
                }
            }
        }catch (Throwable e){
            KRYO_SERI_ENABLE=false;
        }
        return loadedKryo.get();
    }

    public static final String SUFFIX_TRIE = ".idx";
    public static final String SUFFIX_RES = ".res";
    public static final String SUFFIX_PARAM = ".obj";

    boolean extremeMem;

    boolean hasParams;
    @SuppressWarnings("rawtypes")
    Class firstLevelCls;
    boolean deepRes=false;
    boolean pureNumKey=false;

    protected File triefile;
    protected File paramfile;
    protected File resfile;

    private PatriciaTrie temptrie;

    private RandomAccessFilePool resFilePool;
    private RandomAccessFilePool paramFilePool;

    private int param_buffsz=1024;
    private int res_buffsz=512;

    /**
     * Byte sizes of the sections in the trie file: [0] header block, [1] Kryo trie data, [2] raw
     * tail chars, [3] raw tail indexes; entries 4 to 7 are never set on save and stay zero.
     */
    private long[] header;
    /**
     * Absolute file offsets of each section, built by initHeader as running sums of header.
     */
    private long[] headerStart;

    public TailLoudsFileParticipleLoader(File path, KeyParamMaker kpmaker, boolean extremeMem) {
        this(path,kpmaker,extremeMem,false);
    }

    /**
     * @param pureNumKey key是否为纯数字，是则keyformat每两位数字压缩为一个字符
     */
    public TailLoudsFileParticipleLoader(File path, KeyParamMaker kpmaker, boolean extremeMem, boolean pureNumKey) {
        super(path, kpmaker);
        this.extremeMem=extremeMem;
        this.pureNumKey=pureNumKey;
        // The trie is loaded or built right away, so every constructor does file I/O.
        trie=init();
    }

    public TailLoudsFileParticipleLoader(String path, KeyParamMaker kpmaker) {
        this(new File(path),kpmaker);
    }

    public TailLoudsFileParticipleLoader(File path, KeyParamMaker kpmaker) {
        this(path,kpmaker,false);
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    protected TailLOUDSTrie init() {
        try {
            // Each cache file is the canonical source path plus a suffix; if canonicalization
            // fails, the error is logged and the field stays null.
            triefile = new File(path.getCanonicalPath() + SUFFIX_TRIE);
        } catch (IOException e) {
            Log.log(e.getMessage(), e);
        }
        try {
            paramfile = new File(path.getCanonicalPath() + SUFFIX_PARAM);
        } catch (IOException e) {
            Log.log(e.getMessage(), e);
        }
        try {
            resfile = new File(path.getCanonicalPath() + SUFFIX_RES);
        } catch (IOException e) {
            Log.log(e.getMessage(), e);
        }
        // Without a KeyParamMaker, no params file is written or read, and findParam returns null.
        hasParams=kpmaker!=null;
        Class cls;
        if (!hasParams) {
            cls=String.class;
        } else {
            cls = kpmaker.pcls();
        }
        // A List param type means each stored param is a list of byte offsets into the .res string
        // file, which findParam resolves back to strings.
        if(List.class.isAssignableFrom(cls)){
            deepRes=true;
            firstLevelCls=cls;
        }else{
            firstLevelCls=String.class;
            param_buffsz=1024;
        }



        return loadTrie();
    }

    @Override
    public TailLOUDSTrie loadTrie(boolean reload) {
        // Returns the cached trie unless reload is set or nothing has been loaded yet.
        if(reload||trie==null){
            // Null only when neither the source dictionary nor a trie cache file exists.
            if (!path.exists() && !triefile.exists()) {
                return null;
            }
            // The kryo file is tried only when newResFile returns false and the params file it
            // needs is there. Otherwise, or if it yields nothing, the source is parsed again.
            trie = null;
            if (!newResFile(triefile, path) && triefile.exists() && (!hasParams || paramfile.exists())){
                trie = loadKryoTrie();
            }
            if (trie == null && path.exists()) {
                trie = loadFromRes(path);
            }
        }
        return trie;
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    @Override
    public TailLOUDSTrie loadFromRes(File dicFile){
        // insert0 writes into this temporary trie; it exists only while the source is being
        // parsed.
        temptrie=new PatriciaTrie();
        super.loadFromRes(dicFile);
        TrieParams tp=null;
        if(kpmaker!=null)
            tp=new TrieParams<>();
        // Params storage is set up only when a KeyParamMaker is present, matching hasParams.
        TailLOUDSTrie tempbftrie =new TailLOUDSTrie(temptrie,tp);
        // The trie is saved before it is returned, so the cache files and the cleared params list
        // are already in place for later findParam calls.
        saveTrie(tempbftrie);
        trie= tempbftrie;
        temptrie=null;
        return trie;
    }

    private TailLOUDSTrie loadKryoTrie(){
        TailLOUDSTrie t=null;
        Input input=null;
        try {
            if (!triefile.exists()) {
                return null;
            }
            if(!loadKryo()){
                return null;
            }
            input = new Input(new FileInputStream(triefile));
            synchronized (kryo){
                // The file starts with the header block, so the header is read first; its stored
                // [0] was zero when written, and it is replaced here by the bytes consumed so far,
                // which is the header block length.
                header = kryo.readObject(input, long[].class);
                header[0]=input.total();
                initHeader(header);
                // Fields are read in exactly the order saveKryoTrie wrote them; any change to one
                // side must be made to the other.
                int size = kryo.readObject(input, int.class);
                int nodesize = kryo.readObject(input, int.class);
                byte[] rabytes = kryo.readObject(input, byte[].class);
                int rasize0 = kryo.readObject(input, int.class);
                int rasize1 = kryo.readObject(input, int.class);
                int rasize2 = kryo.readObject(input, int.class);
                int rasize3 = kryo.readObject(input, int.class);
                int rasize4 = kryo.readObject(input, int.class);
                int[] c0cnt = kryo.readObject(input, int[].class);
                IntArray c0idx = kryo.readObject(input, IntArray.class);
                BytesSuccinctBitVector br=new BytesSuccinctBitVector(rabytes,rasize0,rasize1,rasize2,rasize3,rasize4,c0cnt,c0idx);
                LOUDSBvTree ltree=new LOUDSBvTree(br);
                byte[] sabytes = kryo.readObject(input, byte[].class);
                int sasize = kryo.readObject(input, int.class);
                BytesRank1OnlySuccinctBitVector bs=new BytesRank1OnlySuccinctBitVector(sabytes,sasize);
                char[] labels = kryo.readObject(input, char[].class);
                String tails=null;
                int[] idxs=null;
                // In extreme-memory files the raw tail bytes follow, not Kryo objects, so this
                // read may fail; the error is logged and idxs stays null.
                try {
                    tails = kryo.readObject(input, String.class);
                    idxs = kryo.readObject(input, int[].class);
                } catch (Exception e) {
                    Log.log(e.getMessage(), e);
                }

                // tails stored outside the kryo block are read directly from the trie file
                TailArray ta=null;
                // A file-backed tail array is chosen when idxs could not be read or the header
                // records raw tail sections; otherwise the tails are kept in memory.
                if (extremeMem && header[2]!=0 && header[3]!=0 || idxs==null || header[2]!=0 || header[3]!=0) {
                    // Offsets are cast to int, so the section starts must fit in an int.
                    TailIndex tindex=new FileArrayTailIndex(triefile,(int)headerStart[3],header[3]);
                    ta=new FileTailArray(triefile,(int)headerStart[2],header[2],tindex);
                }else{
                    TailIndex tindex=new ArrayTailIndex(idxs);
                    ta=new DefaultTailArray(tails,tindex);
                }
                t=new TailLOUDSTrie(size,nodesize,labels,ltree,ta,bs);

            }
        } catch (Throwable e) {
            return t;
        }finally {
            if(input!=null)
                input.close();
        }
        return t;
    }

    @Override
    public void saveTrie(TailLOUDSTrie trie){
        saveKryoTrie(trie);
    }

    /**
     * Returns false when trie or path is null, when Kryo is unavailable, or when any step throws;
     * in that last case the error is logged.
     */
    public boolean saveKryoTrie(TailLOUDSTrie trie){
        boolean b=true;
        if(trie==null||path==null){
            b=false;
        }else {
            if (!loadKryo()) {
                b = false;
            }
            else {
                BufferedRandomAccessFile fileout=null;
                Output output=null;
                synchronized (kryo){
                    try{
                        File file=triefile;
                        // The old file is deleted first so the random-access file does not keep
                        // stale bytes past the new end.
                        if(file.exists())
                            file.delete();
                        fileout=new BufferedRandomAccessFile(file,"rw");
                        ByteArrayOutputStream outb = new ByteArrayOutputStream();
                        output=new Output(outb);
                        // Eight slots, of which only 0 to 3 are filled; see the header field.
                        long[] header= new long[8];
                        kryo.writeObject(output,trie.size());
                        kryo.writeObject(output,trie.nodeSize());

                        SuccinctBitVector bv=trie.getBvTree().getSbv();
                        byte[] rabytes=bv.getBytes();
                        int rasize0=bv.getSize();
                        int rasize1=bv.getSize0();
                        int rasize2=bv.getNode1pos();
                        int rasize3=bv.getNode2pos();
                        int rasize4=bv.getNode3pos();
                        int[] c0cnt= bv.getCountCache0();
                        IntArray c0idx=bv.getIndexCache0();
                        kryo.writeObject(output,rabytes);
                        kryo.writeObject(output,rasize0);
                        kryo.writeObject(output,rasize1);
                        kryo.writeObject(output,rasize2);
                        kryo.writeObject(output,rasize3);
                        kryo.writeObject(output,rasize4);
                        kryo.writeObject(output,c0cnt);
                        kryo.writeObject(output,c0idx);

                        SuccinctBitVector tbv= trie.getTerm();
                        kryo.writeObject(output,tbv.getBytes());
                        kryo.writeObject(output,tbv.getSize());

                        char[] labels = trie.getLabels();
                        kryo.writeObject(output,labels);
                        // Length of the trie data so far; if extremeMem is off, the inline tails
                        // extend it below.
                        header[1] = output.total();

                        String tails=null;
                        char[] tailschars=null;
                        int[] idxbs= null;
                        StringBuilder tsbs = trie.getTailArray().getTail();

                        tails=tsbs.toString();
                        idxbs=trie.getTailArray().getTailIndex().getIndexes();
                        if (!extremeMem)
                        {
                            kryo.writeObject(output,tails);
                            kryo.writeObject(output,idxbs);
                            header[1] = output.total();
                        }
                        else{
                            // In extreme-memory mode, tails are not Kryo-encoded; only their byte
                            // sizes, two per char and four per int, go into the header.
                            tailschars=trie.getTailArray().getTail().toString().toCharArray();
                            header[2]=tailschars.length*2;
                            header[3]=idxbs.length*4;
                        }
                        // Written at this point, header[0] is still zero; the loader rebuilds it
                        // from the bytes read.
                        kryo.writeObject(output,header);
                        // Bytes written after header[1] are exactly the header block, so this is
                        // its length.
                        int tailPos=(int)(output.total()-header[1]);
                        header[0]=tailPos;
                        output.flush();
                        output.close();
                        outb.close();

                        // file layout: header block, trie data, then raw tail chars and indexes in extreme-memory mode
                        byte[] result = outb.toByteArray();
                        // The header block is copied first, then the trie data, so the loader can
                        // read the header before anything else.
                        fileout.write(result,(int)header[1],tailPos);
                        fileout.write(result,0,(int)header[1]);

                        if(extremeMem) {
                            fileout.write(tailschars);
                            fileout.write(idxbs);
                        }
                        fileout.close();

                        // The params list and the res string list are consumed as they are
                        // written, so they must not be reused after saving.
                        if(hasParams){
                            List params = trie.getParams();
                            if (params != null && params.size() > 0) {
                                List<Integer> index = null;

                                // Each res string is written with its starting byte offset
                                // recorded in index; position k in the list maps to index.get(k).
                                List<String> list = kpmaker.getRes();
                                if(list!=null&& !list.isEmpty()) {
                                    File f = resfile;
                                    if (f.exists())
                                        f.delete();
                                    output = new Output(new FileOutputStream(f));
                                    Iterator<String> it = list.iterator();
                                    index = new ArrayList<>(100);
                                    while (it.hasNext()) {
                                        index.add((int) output.total());
                                        output.writeString(it.next());
                                        // Removing entries drains the maker's list while writing.
                                        it.remove();
                                    }
                                    output.flush();
                                    output.close();
                                }
                                file=paramfile;
                                if(file.exists())
                                    file.delete();
                                fileout=new BufferedRandomAccessFile(file,"rw");
                                outb = new ByteArrayOutputStream();
                                output = new Output(outb);
                                // params file: batch count, start offset of each batch, then the serialized params
                                int articleNumPer = 200;
                                // Rounded-up batch count; for example, 450 params give 2 + 1 = 3
                                // batches.
                                int headerLen = params.size() / articleNumPer + (params.size() % articleNumPer > 0 ? 1 : 0);
                                int[] headerBuff=new int[headerLen];
                                long preStart = 0;
                                int headerIdx=0;
                                int size=params.size();
                                for(int i=0;i<size;i++) {
                                    // Each param is nulled in the trie's list as it is serialized,
                                    // which releases it from memory.
                                    Object p = params.set(i,null);
                                    if (index == null) {
                                        kryo.writeObject(output, p);
                                    } else {
                                        // When a res file was written, list params hold list
                                        // positions; convert replaces them with byte offsets into
                                        // the res file.
                                        p = convert(index, (List<Integer>) p);
                                        kryo.writeObject(output, p);
                                    }
                                    // At the end of each full batch, the batch's start offset is
                                    // stored and the next batch starts at the current end; with
                                    // 450 params, starts are stored at i = 199 and i = 399.
                                    if (i % articleNumPer == articleNumPer - 1) {
                                        long nowend = output.total();
                                        headerBuff[headerIdx++]=(int)preStart;
                                        preStart = nowend;
                                    }
                                }
                                // A partial last batch gets its start here; when the count is a
                                // multiple of 200, nowend equals preStart and nothing more is
                                // stored.
                                long nowend = output.total();
                                if(nowend>preStart) {
                                    headerBuff[headerIdx] = (int) preStart;
                                }

                                output.flush();
                                output.close();
                                outb.close();
                                // Batch offsets are relative to the data block; findParam adds the
                                // 4-byte count plus 4 bytes per offset.
                                fileout.writeInt(headerBuff.length);
                                fileout.write(headerBuff);
                                result = outb.toByteArray();
                                fileout.write(result);
                            }
                        }
                        initHeader(header);
                        // Params now live only in the params file and are read back through
                        // findParam.
                        trie.setParams(null);

                    }catch (Throwable e){
                        Log.log(e.getMessage(), e);
                        b=false;
                    } finally {
                         if(fileout!=null){
                             try{ fileout.close();}catch (IOException e){}}
                         if(output!=null){ output.close();}
                    }

                }

            }
        }
        return b;
    }

    // packed digits: NUM_BASE+0..99 a pair, NUM_BASE+100..109 an odd last digit
    private static final char NUM_BASE = '\uE000';

    /**
     * 纯数字key每两位数字压缩为一个字符，奇数位时末位单独一个字符；含其他字符时不变
     */
    @Override
    public String keyformat(String key) {
        if (!pureNumKey) {
            return key;
        }
        // Any non-digit leaves the key unchanged, so mixed keys and packed keys can live in the
        // same trie.
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) < '0' || key.charAt(i) > '9') {
                return key;
            }
        }
        StringBuilder sb = new StringBuilder(key.length() / 2 + 1);
        for (int i = 0; i + 1 < key.length(); i += 2) {
            // Example: "12345" becomes NUM_BASE+12, NUM_BASE+34, then NUM_BASE+105 for the odd
            // trailing 5.
            sb.append((char) (NUM_BASE + (key.charAt(i) - '0') * 10 + key.charAt(i + 1) - '0'));
        }
        if (key.length() % 2 == 1) {
            sb.append((char) (NUM_BASE + 100 + key.charAt(key.length() - 1) - '0'));
        }
        return sb.toString();
    }

    /**
     * 将压缩的纯数字key还原为数字；含其他字符时不变
     */
    @Override
    public String keyrestore(String key) {
        if (!pureNumKey) {
            return key;
        }
        // Reverses keyformat: values below 100 expand to two digits, and 100 to 109 expand to one.
        StringBuilder sb = new StringBuilder(key.length() * 2);
        for (int i = 0; i < key.length(); i++) {
            int v = key.charAt(i) - NUM_BASE;
            // Any char outside the packed range means the key was not packed, so it is returned as
            // is.
            if (v < 0 || v >= 110) {
                return key;
            }
            // Value 5 gives "05", keeping the leading zero of a pair, while 105 gives just "5".
            if (v < 100) {
                sb.append((char) ('0' + v / 10));
            }
            sb.append((char) ('0' + v % 10));
        }
        return sb.toString();
    }

    /**
     * Turns section sizes into start offsets; for example, sizes 40, 1000, 200 and 80 give starts
     * 0, 40, 1040 and 1240.
     */
    public void initHeader(long[] header){
        this.header=header;
        headerStart=new long[header.length];
        headerStart[0]=0;
        headerStart[1]=header[0];
        headerStart[2]=headerStart[1]+header[1];
        headerStart[3]=headerStart[2]+header[2];
        headerStart[4]=headerStart[3]+header[3];
        headerStart[5]=headerStart[4]+header[4];
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    @Override
    protected<U> void  insert0(String key, U param){
        PatriciaTrieNode node= temptrie.getNode(key);
        Object existParams=node==null?null:node.getParams();
        // A key that is already present has its old and new params merged by the maker's
        // duplicates rather than replaced.
        param=(U)(existParams!=null? kpmaker.duplicates(existParams,param):param);
        temptrie.insert(key, param);
    }


    @Override
    public Object findParam(int idx) {
        Object params=null;
        if(!hasParams){return params;}
        else {
            // the shared Kryo is not thread-safe, so reads hold its lock as saves do
            synchronized (kryo) {
                try {
                    if (paramFilePool == null) {
                        paramFilePool = new RandomAccessFilePool(paramfile);
                        paramFilePool.setBuffsz(param_buffsz);
                    }

                    BufferedRandomAccessFile paramsIdxFile = paramFilePool.seqFile();
                    // The number of batch offsets that follow the leading int.
                    int size = paramsIdxFile.readInt();
                    int batch = 200;
                    int bidx = idx / batch;
                    int rl = idx % batch;
                    long pi = 0;
                    // Skips the 4-byte count to reach this batch's offset; for idx 450, bidx is 2,
                    // rl is 50 and the seek goes to byte 12.
                    int pidx = bidx * 4 + 4;
                    paramsIdxFile.seek(pidx);
                    pi = paramsIdxFile.readInt();
                    // Converts the batch-relative offset to a file position by skipping the count
                    // and the offset table.
                    pi +=(size * 4 + 4);

                    InputStream is = new RandomAccessInputStream(paramsIdxFile, pi);
                    Input input = new Input(is, param_buffsz);
                    // skip to the requested entry within its batch
                    params = kryo.readObject(input, firstLevelCls);
                    // Reads rl more entries after the batch's first, so idx 450 ends on the 51st
                    // entry of batch 2.
                    while (rl-- > 0) {
                        params = kryo.readObject(input, firstLevelCls);
                    }




                    // For list params, each Integer is a byte offset into the res file, and the
                    // Input is re-pointed at that file for each string.
                    if (params != null && deepRes) {
                        if (resFilePool == null) {
                            resFilePool = new RandomAccessFilePool(resfile);
                            resFilePool.setBuffsz(res_buffsz);
                        }
                        input.close();
                        List<Integer> list = (List<Integer>) params;
                        List<String> res = new ArrayList<>(list.size());
                        BufferedRandomAccessFile resFile = resFilePool.seqFile();
                        RandomAccessInputStream resis = new RandomAccessInputStream(resFile, 0L);
                        // Every offset is seeked on its own, so the strings come back in list
                        // order whatever their order in the file.
                        for (int i : list) {
                            resis.seek(i);
                            input.setInputStream(resis);
                            String str = kryo.readObject(input, String.class);
                            res.add(str);
                        }
                        resis.close();
                        params = res;
                        resFilePool.releaseParams(resFile);
                    }

                    paramFilePool.releaseParams(paramsIdxFile);
                    input.close();
                } catch (IOException e) {
                    Log.log(e.getMessage(), e);
                }
            }
        }
        return params;
    }

    /**
     * Maps res list positions to file byte offsets in place. For example, offsets [0, 6, 15] turn
     * [2, 0] into [15, 0]. Positions outside the offset list are left unchanged.
     */
    private List<Integer> convert(List<Integer> resFileIdxs, List<Integer> paramIdxs){
        if(resFileIdxs!=null&& !resFileIdxs.isEmpty()) {
            for (int i = 0; i < paramIdxs.size(); i++) {
                Integer o= paramIdxs.get(i);
                if(resFileIdxs.size()>o){
                    paramIdxs.set(i,resFileIdxs.get(o));
                }
            }
        }
        return paramIdxs;
    }

}
