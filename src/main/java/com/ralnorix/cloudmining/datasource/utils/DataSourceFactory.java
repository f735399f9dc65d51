/*
 * Keeps one shared handler instance per source type in a static Hashtable filled at class load;
 * create returns that instance, so every caller for a type gets the same object.
 */
package com.ralnorix.cloudmining.datasource.utils;

import com.ralnorix.cloudmining.datasource.DataSourceHandler;
import com.ralnorix.cloudmining.datasource.constants.DataSourceType;
import com.ralnorix.cloudmining.datasource.file.FileDataSourceHandler;
import com.ralnorix.cloudmining.datasource.hdfs.HdfsDataSourceHandler;
import com.ralnorix.cloudmining.datasource.kafka.KafkaDataSourceHandler;
import com.ralnorix.cloudmining.datasource.mysql.MysqlDataSourceHandler;

import java.util.Hashtable;

/**
 * 数据源的工厂方法
 */
public class DataSourceFactory {
    private static Hashtable<String, DataSourceHandler<?,?>> handlers = new Hashtable<>();

    static {
        handlers.put(DataSourceType.MYSQL, new MysqlDataSourceHandler());
        handlers.put(DataSourceType.FILE, new FileDataSourceHandler());
        handlers.put(DataSourceType.KAFKA, new KafkaDataSourceHandler());
        handlers.put(DataSourceType.HDFS, new HdfsDataSourceHandler());
    }

    public static DataSourceHandler<?, ?> create(String sourceType){
        // Types not registered, such as hbase or hive, give null; a null sourceType makes
        // Hashtable.get throw NullPointerException.
        return handlers.get(sourceType);
    }

}
