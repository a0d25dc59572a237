/*
 * Command-line demo that loads a dictionary without parameters from the first argument and prints
 * begin, end and key, tab-separated, for every dictionary word found in the second argument.
 */
package com.xy.louds.example;

import com.xy.louds.dic.ParticipleFactory;
import com.xy.louds.dic.SimpleParticiple;
import com.xy.louds.util.Hit;

/**
 * 示例：加载词典（第一个参数），打印文本（第二个参数）中的每个词
 */
public class ParseTextExample {

    public static void main(String[] args) {
        SimpleParticiple participle = ParticipleFactory.loadSimpleParticipleWithoutParams(args[0]);
        for (Hit hit : participle.parseText(args[1])) {
            System.out.println(hit.getBegin() + "\t" + hit.getEnd() + "\t" + hit.getKey());
        }
    }
}
