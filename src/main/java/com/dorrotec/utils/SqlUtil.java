package com.dorrotec.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class SqlUtil {
    /**
     * dataSource to connect to the database
     */
    private static DataSource dataSource;

    /**
     * function to connect to database through the JNDI data source
     *
     * @return Connection<br>
     *         connection to databases, or null on failure
     */
    public static Connection getConnection() {
        try {
            InitialContext context = new InitialContext();
            dataSource = (DataSource) context.lookup("jdbc/ds_ajax_json");
            return dataSource.getConnection();
        } catch (NamingException | SQLException e) {
            Logger.getLogger(SqlUtil.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }
}
