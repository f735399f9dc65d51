/*
 * Handler for HDFS sources with string values in and out; as shown, read returns null and write
 * returns 0 whatever config or stream it gets.
 */
package com.ralnorix.cloudmining.datasource.hdfs;

import com.ralnorix.cloudmining.datasource.DataSourceHandler;
import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceInStream;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;

public class HdfsDataSourceHandler implements DataSourceHandler<String, String> {

    @Override
    public SourceInStream<String> read(DataSourceConfig config) {
        return null;
    }

    @Override
    public int write(DataSourceConfig config, SourceOutputStream<String> outval) {
        return 0;
    }
}
