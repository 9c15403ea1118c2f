-- the database, the users table and the login of the data source; safe to run again (as root: mysql < schema.sql)
CREATE DATABASE IF NOT EXISTS ds_ajax_json CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS ds_ajax_json.users (
    id INT AUTO_INCREMENT PRIMARY KEY,
    nom VARCHAR(32) NOT NULL,
    prenom VARCHAR(32) NOT NULL,
    email VARCHAR(255) NOT NULL,
    pwd VARCHAR(32) NOT NULL,
    dateNaissance DATE NOT NULL
);
CREATE USER IF NOT EXISTS 'ds_ajax_json'@'localhost' IDENTIFIED BY 'ds_ajax_json';
GRANT ALL PRIVILEGES ON ds_ajax_json.* TO 'ds_ajax_json'@'localhost';
