package com.ralnorix.cloudmining.datasource;

import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceInStream;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;

/**
 * 数据源处理接口
 * @param <I> 数据源读取到数据的基本类型
 * @param <O> 数据准备写的基本的类型
 */
public interface DataSourceHandler<I, O> {

    public SourceInStream<I> read(DataSourceConfig config) ;

    /**
     * The MySQL handler returns the total rows affected, or 0 when the whole write fails.
     */
    public int write(DataSourceConfig config, SourceOutputStream<O> outSrcs);
}
