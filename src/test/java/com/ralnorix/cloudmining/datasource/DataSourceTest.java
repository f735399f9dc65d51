/*
 * Integration tests against a live MySQL database reached through JDBCConnectionClient. Each test
 * starts from an empty worker_test table, writes rows through MysqlWorker or
 * MysqlDataSourceHandler, and reads the amounts back by name. A third test checks which handler
 * and config classes the two factories return for each name.
 */
package com.ralnorix.cloudmining.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralnorix.cloudmining.datasource.config.FileDataSourceConfig;
import com.ralnorix.cloudmining.datasource.config.MysqlDataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;
import com.ralnorix.cloudmining.datasource.file.FileDataSourceHandler;
import com.ralnorix.cloudmining.datasource.hdfs.HdfsDataSourceHandler;
import com.ralnorix.cloudmining.datasource.kafka.KafkaDataSourceHandler;
import com.ralnorix.cloudmining.datasource.mysql.JDBCConnectionClient;
import com.ralnorix.cloudmining.datasource.mysql.MysqlDataSourceHandler;
import com.ralnorix.cloudmining.datasource.utils.DataSourceConfigFactory;
import com.ralnorix.cloudmining.datasource.utils.DataSourceFactory;
import com.ralnorix.cloudmining.runtime.local.work.MysqlWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataSourceTest {

    private static final String INSERT = "insert into worker_test(name, amount) values(?, ?)";

    /**
     * Runs before every test, so rows left by an earlier test cannot collide with the primary key
     * on name.
     */
    @BeforeEach
    void emptyTable() throws SQLException {
        try (Connection conn = JDBCConnectionClient.getConn()) {
            // Creates the table on the first run; keying it by name makes a repeated name fail on
            // insert.
            conn.createStatement().execute("create table if not exists worker_test(name varchar(32) primary key, amount int)");
            conn.createStatement().execute("delete from worker_test");
        }
    }

    /**
     * Returns -1 when no row has that name, so a missing row fails the equality checks.
     */
    private static int amountOf(String name) throws SQLException {
        try (Connection conn = JDBCConnectionClient.getConn();
             PreparedStatement select = conn.prepareStatement("select amount from worker_test where name = ?")) {
            select.setString(1, name);
            ResultSet rows = select.executeQuery();
            return rows.next() ? rows.getInt(1) : -1;
        }
    }

    @Test
    void mysqlWorkerWritesRowsFromJsonAndFromObjects() throws SQLException {
        // The converter turns the JSON array of [name, amount] pairs into one Object[] per row, so
        // "a" and "b" are expected to be stored with amounts 1 and 2.
        MysqlWorker.fromJson(INSERT, "[[\"a\", 1], [\"b\", 2]]", json -> {
            List<Object[]> rows = new ArrayList<>();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONArray(i).toList().toArray());
            }
            return rows;
        });
        // Here the converter builds its rows from a String array, pairing names c and d with
        // amounts 3 and 4.
        MysqlWorker.fromObject(INSERT, new String[]{"c", "d"},
                names -> Arrays.asList(new Object[]{((String[]) names)[0], 3}, new Object[]{((String[]) names)[1], 4}));

        assertEquals(1, amountOf("a"));
        assertEquals(2, amountOf("b"));
        assertEquals(3, amountOf("c"));
        assertEquals(4, amountOf("d"));
    }

    @Test
    void mysqlWriteSkipsFailingRowsAndWritesNothingForNoSource() throws SQLException {
        MysqlDataSourceHandler handler = new MysqlDataSourceHandler();
        MysqlDataSourceConfig config = new MysqlDataSourceConfig();
        config.setWriteSql(INSERT);
        SourceOutputStream<List<Object[]>> rows = new SourceOutputStream<>();
        // Four rows: the null row and the second "x", which repeats the key, are expected to be
        // skipped, so only x = 1 and y = 3 are written and the count is 2.
        rows.setSource(Arrays.asList(new Object[]{"x", 1}, null, new Object[]{"x", 2}, new Object[]{"y", 3}));
        assertEquals(2, handler.write(config, rows));
        assertEquals(1, amountOf("x"));
        assertEquals(3, amountOf("y"));

        // A stream whose source was never set writes zero rows.
        assertEquals(0, handler.write(config, new SourceOutputStream<>()));
    }

    @Test
    void factoriesGiveTheHandlerAndConfigOfEachName() {
        assertInstanceOf(MysqlDataSourceHandler.class, DataSourceFactory.create("mysql"));
        assertInstanceOf(FileDataSourceHandler.class, DataSourceFactory.create("file"));
        assertInstanceOf(KafkaDataSourceHandler.class, DataSourceFactory.create("kafka"));
        assertInstanceOf(HdfsDataSourceHandler.class, DataSourceFactory.create("hdfs"));
        // A name without a handler yields null.
        assertNull(DataSourceFactory.create("hbase"));

        FileDataSourceConfig read = (FileDataSourceConfig) DataSourceConfigFactory.create("bpnn", "READ");
        FileDataSourceHandler file = (FileDataSourceHandler) DataSourceFactory.create("file");
        // The file handler's read is expected to return the configured read path as its source,
        // and null for a config that is not a file config.
        assertEquals(read.getReadPath(), file.read(read).getSource());
        assertNull(file.read(new MysqlDataSourceConfig()));
        // The letter case differs across these calls and the factory is expected to accept it; a
        // name with no config yields null.
        assertInstanceOf(MysqlDataSourceConfig.class, DataSourceConfigFactory.create("BPNN", "write"));
        assertNull(DataSourceConfigFactory.create("LDA", "read"));
    }
}
