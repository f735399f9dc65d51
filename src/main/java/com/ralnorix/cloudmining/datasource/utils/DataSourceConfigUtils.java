/*
 * Caches data source configs in a shared Hashtable keyed by source type joined with business name;
 * readConfig answers from the cache and, on a miss, calls read to load the entry and then looks it
 * up again.
 */
package com.ralnorix.cloudmining.datasource.utils;

import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.constants.DataSourceType;

import java.util.Hashtable;

/**
 * 构造数据源配置信息的工具类
 */
public class DataSourceConfigUtils {

    private static Hashtable<String, DataSourceConfig> configs = new Hashtable<>();

    /**
     * 读取数据源配置文件的数据
     */
    public static DataSourceConfig readConfig(String sourceType, String business, String exeModel){
        // The key is plain concatenation, e.g. "mysql" + "order" gives "mysqlorder"; a null
        // sourceType or business throws.
        String target = sourceType.concat(business);
        if(configs.containsKey(target)){
            return configs.get(target);
        }
        read(sourceType, business, exeModel);
        return configs.get(target);
    }

    private static synchronized void read(String sourceType, String business, String exeModel){
        // Only mysql, file and hdfs dispatch to a loader; kafka, hbase, hive and unknown types
        // load nothing, so readConfig returns null for them.
        switch(sourceType){
            case DataSourceType.MYSQL:
                readMysqlConfig(business,exeModel);
                break;
            case DataSourceType.FILE:
                readFileConfig(business, exeModel);
                break;
            case DataSourceType.HDFS:
                readHdfsConfig(business, exeModel);
                break;
            default:
                break;
        }
    }

    private static void readMysqlConfig(String business, String exeModel){

    }



    private static void readFileConfig(String business, String exeModel){

    }
    private static void readHdfsConfig(String business, String exeModel){

    }
}
