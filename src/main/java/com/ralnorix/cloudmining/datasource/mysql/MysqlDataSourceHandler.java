/*
 * Writes row batches to MySQL: write runs the config's write SQL once per Object[] row and totals
 * the affected-row counts.
 */
package com.ralnorix.cloudmining.datasource.mysql;

import com.ralnorix.cloudmining.datasource.DataSourceHandler;
import com.ralnorix.cloudmining.datasource.config.DataSourceConfig;
import com.ralnorix.cloudmining.datasource.config.MysqlDataSourceConfig;
import com.ralnorix.cloudmining.datasource.domain.SourceInStream;
import com.ralnorix.cloudmining.datasource.domain.SourceOutputStream;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Optional;

public class MysqlDataSourceHandler implements DataSourceHandler<List<Object[]>, List<Object[]>> {

    @Override
    public SourceInStream<List<Object[]>> read(DataSourceConfig config) {
        if(!(config instanceof MysqlDataSourceConfig)){

        }
        return null;
    }

    @Override
    public int write(DataSourceConfig config, SourceOutputStream<List<Object[]>> outvals) {
        try {
            // A non-MySQL config throws ClassCastException here, which the outer catch turns into
            // a 0 result.
            MysqlDataSourceConfig c = (MysqlDataSourceConfig)config;
            Connection conn = JDBCConnectionClient.getConn();
            int sum = 0;
            // A null source list skips the loop, so the connection is closed and 0 returned.
            if(Optional.ofNullable(outvals.getSource()).isPresent()){
                List<Object[]> sources = outvals.getSource();
                for(Object[] row:sources){
                    // Each row gets its own statement, closed by try-with-resources; a failing row
                    // is printed and skipped, so sum counts only rows that succeeded.
                    try (PreparedStatement pstmt = conn.prepareStatement(c.getWriteSql())) {
                        for (int i = 0; i < row.length; i++){
                            // JDBC parameters are 1-based: row {5, "a"} binds 5 to the first ? and
                            // "a" to the second.
                            pstmt.setObject(i + 1, row[i]);
                        }
                        sum += pstmt.executeUpdate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            conn.close();
            System.out.println("执行结果");
            return sum;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
