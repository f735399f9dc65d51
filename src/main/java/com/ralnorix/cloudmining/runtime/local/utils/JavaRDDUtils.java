package com.ralnorix.cloudmining.runtime.local.utils;

/**
 * Mysql读写rdd生成的Locale工具类
 */
public class JavaRDDUtils {
}
