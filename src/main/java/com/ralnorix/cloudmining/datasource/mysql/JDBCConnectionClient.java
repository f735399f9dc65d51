/*
 * Opens a new JDBC connection on each call, with URL, user and password read from
 * conf/jdbc.properties on the classpath; an IOException while reading that file is rethrown as
 * SQLException.
 */
package com.ralnorix.cloudmining.datasource.mysql;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * MySQL连接工具，连接参数读取自类路径下的 conf/jdbc.properties
 */
public class JDBCConnectionClient {

    public static Connection getConn() throws SQLException {
        Properties prop = new Properties();
        try (InputStream in = JDBCConnectionClient.class.getClassLoader().getResourceAsStream("conf/jdbc.properties")) {
            prop.load(in);
        } catch (IOException e) {
            throw new SQLException("cannot read conf/jdbc.properties", e);
        }
        // Each call returns a separate connection that the caller must close; a key missing from
        // the file is passed on as null.
        return DriverManager.getConnection(prop.getProperty("jdbc.url"), prop.getProperty("jdbc.user"), prop.getProperty("jdbc.password"));
    }
}
