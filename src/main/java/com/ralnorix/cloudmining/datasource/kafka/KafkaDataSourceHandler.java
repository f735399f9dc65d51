/*
 * Handler for Kafka sources with raw byte-array values in and out; as shown, read returns null and
 * write returns 0 whatever config or stream it gets.
 */
package com.ralnorix.cloudmining.datasource.kafka;

import com.ralnorix.cloudmining.datasource.DataSourceHandler;
import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceInStream;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;

public class KafkaDataSourceHandler implements DataSourceHandler<byte[], byte[]> {

    @Override
    public SourceInStream<byte[]> read(DataSourceConfig config) {
        return null;
    }

    @Override
    public int write(DataSourceConfig config, SourceOutputStream<byte[]> outval) {
        return 0;
    }
}
