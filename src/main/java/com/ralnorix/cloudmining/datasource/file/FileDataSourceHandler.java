/*
 * Reads plain-text file sources: read wraps the configured read path in a SourceInStream of
 * strings.
 */
package com.ralnorix.cloudmining.datasource.file;

import com.ralnorix.cloudmining.datasource.DataSourceHandler;
import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.config.FileDataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceInStream;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;

public class FileDataSourceHandler implements DataSourceHandler<String, byte[]> {

    @Override
    public SourceInStream<String> read(DataSourceConfig config) {
        // Only a FileDataSourceConfig carries a read path, so any other config falls to the null
        // return below, and so does a null config, since instanceof is false for null.
        if(config instanceof FileDataSourceConfig){
            FileDataSourceConfig fileConfig = (FileDataSourceConfig)config;

            return new SourceInStream<String>(fileConfig.getReadPath());
        }
        return null;
    }

    @Override
    public int write(DataSourceConfig config, SourceOutputStream<byte[]> outvals) {
        if(!(config instanceof FileDataSourceConfig)){

        }
        return 0;
    }
}
