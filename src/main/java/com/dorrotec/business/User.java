/*
 * Holds one user row; the fields are set only by the constructors and read back through getters,
 * which UserDAO uses both to bind SQL parameters and to serialize users as JSON.
 */
package com.dorrotec.business;

import java.util.Date;

/**
 * a user as the users table keeps it
 */
public class User {
    private int id;
    private String nom;
    private String prenom;
    private String email;
    private String pwd;
    private Date dateNaissance;

    /**
     * Leaves id at 0, the int default; UserDAO.addUser takes users built this way, because its
     * INSERT does not write the id.
     */
    public User(String nom, String prenom, String email, String pwd, Date dateNaissance) {
        this.nom = nom;
        this.prenom = prenom;
        this.email = email;
        this.pwd = pwd;
        this.dateNaissance = dateNaissance;
    }

    /**
     * Chains to the five-argument constructor first, then sets id; UserDAO builds one user like
     * this from each result row.
     */
    public User(int id, String nom, String prenom, String email, String pwd, Date dateNaissance) {
        this(nom, prenom, email, pwd, dateNaissance);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public String getEmail() {
        return email;
    }

    public String getPwd() {
        return pwd;
    }

    public Date getDateNaissance() {
        return dateNaissance;
    }
}
