/*
 * Single-method hook that turns one input value into an output.
 */
package com.ralnorix.cloudmining.runtime.local.callback;

/**
 * lambda 接口
 *
 * 从指定数据格式中转化为对象数组
 */
@FunctionalInterface
public interface ConvertCallback<I, O> {

    O convert(I param);
}
