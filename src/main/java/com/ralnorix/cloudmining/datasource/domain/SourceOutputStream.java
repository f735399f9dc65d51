package com.ralnorix.cloudmining.datasource.domain;

import lombok.Data;

/**
 * 准备写入数据源的数据
 * @param <T> 数据的基本类型
 */
@Data
public class SourceOutputStream<T> {
    private T source;
}
