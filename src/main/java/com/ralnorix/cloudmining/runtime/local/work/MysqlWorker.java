/*
 * Batch-writes rows to MySQL. Each method first runs the caller's callback to turn its input into
 * a list of row arrays. It then gets the MySQL handler from the data source factory, sets the
 * given SQL as the write statement and passes the rows through an output stream.
 */
package com.ralnorix.cloudmining.runtime.local.work;

import com.ralnorix.cloudmining.datasource.config.MysqlDataSourceConfig;
import com.ralnorix.cloudmining.datasource.constants.DataSourceType;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;
import com.ralnorix.cloudmining.datasource.mysql.MysqlDataSourceHandler;
import com.ralnorix.cloudmining.datasource.utils.DataSourceFactory;
import com.ralnorix.cloudmining.runtime.local.callback.ConvertCallback;

import java.util.List;

/**
 * 作用在Mysql上的工具类
 *
 *  针对批量
 */
public class MysqlWorker {

    /**
     * 由Json数据生成源
     */
    public static void fromJson(String sql, String params, ConvertCallback<String, List<Object[]>> convertCallback) {
        // Conversion runs before any handler exists, so a callback exception stops the method
        // before anything is written.
        List<Object[]> values = convertCallback.convert(params);

        // The cast expects the factory to return a MySQL handler for MYSQL; any other type raises
        // ClassCastException.
        MysqlDataSourceHandler mysqlHandler = (MysqlDataSourceHandler) DataSourceFactory.create(DataSourceType.MYSQL);
        MysqlDataSourceConfig config = new MysqlDataSourceConfig();
        config.setWriteSql(sql);
        SourceOutputStream<List<Object[]>> outStream = new SourceOutputStream<>();
        outStream.setSource(values);
        mysqlHandler.write(config, outStream);
    }

    /**
     * 通过对象形式批量插入数据
     */
    public static void fromObject(String sql, Object params, ConvertCallback<Object, List<Object[]>> convertCallback) {

        // Same flow as fromJson, but the input is any object instead of a string.
        List<Object[]> values = convertCallback.convert(params);

        MysqlDataSourceHandler mysqlHandler = (MysqlDataSourceHandler) DataSourceFactory.create(DataSourceType.MYSQL);
        MysqlDataSourceConfig config = new MysqlDataSourceConfig();
        config.setWriteSql(sql);
        SourceOutputStream<List<Object[]>> outStream = new SourceOutputStream<>();
        outStream.setSource(values);
        mysqlHandler.write(config, outStream);
    }
}
