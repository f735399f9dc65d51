/*
 * Holds read and write SQL text; Lombok @Data generates the accessors.
 */
package com.ralnorix.cloudmining.datasource.config;

import lombok.Data;

@Data
public class MysqlDataSourceConfig implements DataSourceConfig{
    private String readSql;
    private String writeSql;
}
