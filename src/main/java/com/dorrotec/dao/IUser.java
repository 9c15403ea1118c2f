package com.dorrotec.dao;

import com.dorrotec.business.User;

import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Interface for User CRUD
 *
 */
public interface IUser {
    /**
     * add User to database
     * @param pUser
     * @return 
     */
    public boolean addUser(User pUser,AtomicReference<String> errorMsg );
    /**
     * Delete user from database
     * @param pUser
     * @return 
     */
    public boolean delUser(User pUser,AtomicReference<String> errorMsg );
    /**
     * update User in database
     * @param pUser
     * @return 
     */
    public boolean updateUser(User pUser,AtomicReference<String> errorMsg );
     /**
     * getAllUsers From database
     * @return String<br/>
     * user object as json Object
     */
    public String getAllUsers();
    /**
     * getAllUsers From database
     * @return ResultSet<br/>
     * users as ResultSet
     */
    public ResultSet getAllUsersResultSet();
    /**
     * get User By id
     * @param id<br>
     * user's id
     * @return String<br>
     * user's object as json string 
     */
    public String getUserById(int id);
    /**
     * get User By name
     * @param nom<br>
     * user's name
     * @return String<br>
     * user's object as json string 
     */
    public String getUsersByName(String nom);
    public String getUsersByPrenom(String prenom);
    
    public String getUserByEmail(String email);
}
