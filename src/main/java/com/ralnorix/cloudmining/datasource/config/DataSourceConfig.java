package com.ralnorix.cloudmining.datasource.config;

/**
 * 所有的数据源配置必须能够实现此接口
 */
public interface DataSourceConfig {
}
