/*
 * String keys for each source type, used to pick handlers and configs.
 */
package com.ralnorix.cloudmining.datasource.constants;

/**
 * 系统需要支持的数据源类型
 */
public interface DataSourceType {
    String MYSQL = "mysql";
    String HDFS = "hdfs";
    String FILE = "file";
    String KAFKA = "kafka";
    String HBASE = "hbase";
    String HIVE = "hive";
}
