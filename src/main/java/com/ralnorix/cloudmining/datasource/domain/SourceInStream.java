/*
 * Wraps one value read from a data source; Lombok generates accessors, equality and both
 * constructors.
 */
package com.ralnorix.cloudmining.datasource.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据源读取到的数据
 * @param <T> 数据的基本类型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SourceInStream<T> {
    private T source;
}
