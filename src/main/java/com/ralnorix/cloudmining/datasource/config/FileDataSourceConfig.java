/*
 * Holds read and write file paths; Lombok @Data generates the accessors.
 */
package com.ralnorix.cloudmining.datasource.config;

import lombok.Data;

/**
 * 文件数据源的配置信息
 */
@Data
public class FileDataSourceConfig implements DataSourceConfig{
    private String readPath;
    private String writePath;
}
