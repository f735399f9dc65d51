/*
 * Maps an algorithm name and direction to a config: BPNN read gets a file config with a fixed
 * path, BPNN write an empty MySQL config, anything else null.
 */
package com.ralnorix.cloudmining.datasource.utils;

import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.config.FileDataSourceConfig;
import com.ralnorix.cloudmining.datasource.config.MysqlDataSourceConfig;

/**
 * 构造数据源的工厂类
 */
public class DataSourceConfigFactory {
    public static DataSourceConfig create(String algorithmName, String readOrWrite){
        // Both tests ignore case, so ("bpnn", "READ") takes this branch; a null algorithmName
        // throws from toLowerCase.
        if("BPNN".equalsIgnoreCase(algorithmName.toLowerCase()) && "read".equalsIgnoreCase(readOrWrite)){
                FileDataSourceConfig config = new FileDataSourceConfig();
                config.setReadPath("C:/code/article_train.train");
                return config;
        }else if("BPNN".equalsIgnoreCase(algorithmName.toLowerCase()) && "write".equalsIgnoreCase(readOrWrite)){
            return new MysqlDataSourceConfig();
        }
        return null;
    }
}
