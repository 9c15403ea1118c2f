/*
 * Maps user CRUD onto SQL: each public method picks a statement and its parameters and hands them
 * to one of two private paths. update opens a connection from SqlUtil, binds the parameters in
 * order with prepare, and reports whether any row changed. toJson runs a SELECT through query and
 * turns the rows into JSON with Gson. Both paths close their resources in try-with-resources;
 * getAllUsersResultSet alone returns an open result set. SQL errors are logged rather than thrown.
 */
package com.dorrotec.dao;

import com.dorrotec.business.User;
import com.dorrotec.utils.SqlUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * User CRUD against the users table, through the JNDI data source of SqlUtil
 */
public class UserDAO implements IUser {

    private static final String SELECT_USERS = "SELECT id, nom, prenom, email, pwd, dateNaissance FROM users";
    /**
     * Shared by every call; the date format writes dateNaissance as for example 1990-05-12, which
     * the integration test checks for.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();

    @Override
    public boolean addUser(User pUser, AtomicReference<String> errorMsg) {
        // The birth date must be non-null, because getTime is called on it; wrapping it as
        // java.sql.Date lets setObject bind a SQL DATE.
        return update(errorMsg, "INSERT INTO users (nom, prenom, email, pwd, dateNaissance) VALUES (?, ?, ?, ?, ?)",
                pUser.getNom(), pUser.getPrenom(), pUser.getEmail(), pUser.getPwd(),
                new java.sql.Date(pUser.getDateNaissance().getTime()));
    }

    @Override
    public boolean delUser(User pUser, AtomicReference<String> errorMsg) {
        // Only the id is bound, so the other fields of pUser play no part; an id with no row gives
        // false and leaves errorMsg as it was.
        return update(errorMsg, "DELETE FROM users WHERE id = ?", pUser.getId());
    }

    @Override
    public boolean updateUser(User pUser, AtomicReference<String> errorMsg) {
        // Parameters follow the placeholder order, so id goes last for the WHERE clause.
        return update(errorMsg, "UPDATE users SET nom = ?, prenom = ?, email = ?, pwd = ?, dateNaissance = ? WHERE id = ?",
                pUser.getNom(), pUser.getPrenom(), pUser.getEmail(), pUser.getPwd(),
                new java.sql.Date(pUser.getDateNaissance().getTime()), pUser.getId());
    }

    @Override
    public String getAllUsers() {
        return toJson(false, SELECT_USERS);
    }

    @Override
    public ResultSet getAllUsersResultSet() {
        try {
            // The connection is left open because the returned result set reads through it; a
            // failed query returns null.
            return query(SqlUtil.getConnection(), SELECT_USERS);
        } catch (SQLException e) {
            Logger.getLogger(UserDAO.class.getName()).log(Level.SEVERE, null, e);
            return null;
        }
    }

    @Override
    public String getUserById(int id) {
        // Asks for a single JSON object, so if several rows match, only the first is serialized.
        return toJson(true, SELECT_USERS + " WHERE id = ?", id);
    }

    @Override
    public String getUsersByName(String nom) {
        // The value is bound unchanged as the LIKE pattern, so any wildcards come from the caller;
        // the answer is a JSON array even for one match.
        return toJson(false, SELECT_USERS + " WHERE nom LIKE ?", nom);
    }

    @Override
    public String getUsersByPrenom(String prenom) {
        return toJson(false, SELECT_USERS + " WHERE prenom LIKE ?", prenom);
    }

    @Override
    public String getUserByEmail(String email) {
        // A single object, like getUserById; an unknown email gives "", which the integration test
        // relies on.
        return toJson(true, SELECT_USERS + " WHERE email = ?", email);
    }

    /**
     * runs an INSERT, UPDATE or DELETE
     * @return true when a row was written; false otherwise, with the SQL error in errorMsg
     */
    private boolean update(AtomicReference<String> errorMsg, String sql, Object... params) {
        try (Connection connection = SqlUtil.getConnection();
             PreparedStatement statement = prepare(connection, sql, params)) {
            // True only if at least one row was affected; 0 rows gives false without setting
            // errorMsg.
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            Logger.getLogger(UserDAO.class.getName()).log(Level.SEVERE, null, e);
            // Hands the driver's message back to the caller as well as logging it.
            errorMsg.set(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * runs a SELECT of users
     * @return the first user as json object when one, else all of them as json array; "" when no user matches
     */
    private String toJson(boolean one, String sql, Object... params) {
        // The connection is opened before the result set, so try-with-resources closes it after
        // the result set.
        try (Connection connection = SqlUtil.getConnection();
             ResultSet rs = query(connection, sql, params)) {
            List<User> users = new ArrayList<>();
            while (rs.next()) {
                users.add(new User(rs.getInt("id"), rs.getString("nom"), rs.getString("prenom"),
                        rs.getString("email"), rs.getString("pwd"), rs.getDate("dateNaissance")));
            }
            // No match and a SQL error both give "", so callers cannot tell them apart.
            if (users.isEmpty()) return "";
            // For example, two rows with one=false give [{...},{...}], while one=true gives only
            // the first row's {...}.
            return one ? gson.toJson(users.get(0)) : gson.toJson(users);
        } catch (SQLException e) {
            Logger.getLogger(UserDAO.class.getName()).log(Level.SEVERE, null, e);
            return "";
        }
    }

    private ResultSet query(Connection connection, String sql, Object... params) throws SQLException {
        // Only the result set is returned; the statement created by prepare is not kept here.
        return prepare(connection, sql, params).executeQuery();
    }

    private PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameter indexes start at 1, so params[0] binds the first ?; setObject picks the
        // SQL type from the Java type.
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
