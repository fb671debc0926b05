package com.sollemex.rtscanner.util;

/**
 * 字符串工具
 */
public class UtilString {

    // 取 begin 与 end 之间的文字；begin 为空表示从头开始，找不到 end 时取到末尾
    public static String spitString(String src, String begin, String end) {
        // For example, ("a[b]c", "[", "]") gives "b". A begin that is not found gives "".
        int start = begin.length() == 0 ? 0 : src.indexOf(begin);
        if (start < 0) {
            return "";
        }
        start += begin.length();
        int stop = src.indexOf(end, start);
        return stop < 0 ? src.substring(start) : src.substring(start, stop);
    }
}
