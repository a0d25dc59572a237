/*
 * Error reporting to standard error with a "[louds]" prefix and the throwable's toString.
 */
package com.xy.louds.util;

/**
 * 日志：只报告错误，从不抛出异常
 */
public class Log {

    public static void log(String msg, Throwable t) {
        System.err.println("[louds] " + msg + (t == null ? "" : " (" + t + ")"));
    }
}
