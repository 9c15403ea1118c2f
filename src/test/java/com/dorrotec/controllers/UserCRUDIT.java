/*
 * Tests the running servlet end to end through java.net.http. post builds a url-encoded form for
 * UserCRUD, write and search fill in the CRUD and search fields, and addUser inserts a user and
 * then finds its id by email. Each test makes its own email from System.nanoTime, so tests work on
 * separate rows. They assert on the HTML or JSON text the servlet answers, which needs the server
 * listening on port 8080.
 */
package com.dorrotec.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * the CRUD actions of UserCRUD, over HTTP against the servlet in Jetty (mvn verify starts it) and MariaDB
 */
class UserCRUDIT {

    private static final String URL = "http://localhost:8080/";
    private final HttpClient client = HttpClient.newHttpClient();

    private String send(HttpRequest request) throws Exception {
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * fields must come as name, value pairs; only the values are URL-encoded, and the names go in
     * as they are.
     */
    private String post(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // For example ("crud","search","searchByVal","id") gives crud=search&searchByVal=id,
            // with no & before the first pair.
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(URI.create(URL + "UserCRUD"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build());
    }

    private String write(String crud, String id, String nom, String email, String date) throws Exception {
        // password is always secret, and prenom is derived from the email, so a later search by
        // prenom can find this same user.
        return post("crud", crud, "id", id, "nom", nom, "prenom", prenomOf(email), "email", email,
                "password", "secret", "dateNaissance", date);
    }

    private String search(String by, String what) throws Exception {
        return post("crud", "search", "searchByVal", by, "searchWhatVal", what);
    }

    /** adds a user with an email unique to the run and answers its id */
    private String addUser(String email) throws Exception {
        assertTrue(write("addUser", "", "Dupont", email, "1990-05-12").contains("User added successfully."));
        // A search by email answers a single JSON object, whose id field is read as text for later
        // requests.
        return JsonParser.parseString(search("email", email)).getAsJsonObject().get("id").getAsString();
    }

    private static String prenomOf(String email) {
        // hashCode gives each email its own prenom, for example Prenom-123 when the hash is
        // negative.
        return "Prenom" + email.hashCode();
    }

    private static String uniqueEmail() {
        // nanoTime keeps emails distinct between calls, so rows left by earlier tests or runs
        // cannot match.
        return "user" + System.nanoTime() + "@example.com";
    }

    @Test
    void pageOpensAtRootAndAtServlet() throws Exception {
        // The empty path checks the root and the other checks the servlet directly; both must
        // serve the form.
        for (String path : new String[] {"", "UserCRUD"}) {
            String page = send(HttpRequest.newBuilder(URI.create(URL + path)).build());
            assertTrue(page.contains("value=\"addUser\"") && page.contains("name=\"searchWhatVal\""), path);
        }
    }

    @Test
    void addValidatesFieldsAndDate() throws Exception {
        String email = uniqueEmail();
        addUser(email);
        // An empty nom must be rejected, with the message shown in red.
        String invalid = write("addUser", "", "", email, "1990-05-12");
        assertTrue(invalid.contains("The user has not been added. Validation error.") && invalid.contains("color: red"));
        // A date not in yyyy-MM-dd form, and one with month 13 and day 45, must both make the add
        // fail.
        assertTrue(write("addUser", "", "Dupont", email, "12/05/1990").contains("User add fails. "));
        assertTrue(write("addUser", "", "Dupont", email, "1990-13-45").contains("User add fails. "));
    }

    @Test
    void listAndSearchFindTheUser() throws Exception {
        String email = uniqueEmail();
        String id = addUser(email);
        assertTrue(post("crud", "getAll").contains(email));
        assertTrue(search("id", id).contains(email));
        // upon is only part of Dupont, so this passes only if the name search matches substrings.
        assertTrue(search("nom", "upon").contains(email));
        String byPrenom = search("prenom", prenomOf(email));
        assertTrue(byPrenom.contains(email) && byPrenom.contains("\"dateNaissance\":\"1990-05-12\""));
        // An email with no user must answer an empty body.
        assertEquals("", search("email", "none" + email));
    }

    @Test
    void updateShowsInSearch() throws Exception {
        String email = uniqueEmail();
        String id = addUser(email);
        assertTrue(write("updateUser", id, "Durand", email, "1991-06-13").contains("User updated successfully."));
        String found = search("id", id);
        assertTrue(found.contains("\"nom\":\"Durand\"") && found.contains("1991-06-13"));
        // February 30 must be rejected rather than rolled over into March.
        assertTrue(write("updateUser", id, "Durand", email, "1991-02-30").contains("User update fails. "));
    }

    @Test
    void deleteRemovesTheUserOnce() throws Exception {
        String email = uniqueEmail();
        String id = addUser(email);
        assertTrue(write("delUser", id, "Dupont", email, "1990-05-12").contains("User deleted successfully."));
        assertEquals("", search("email", email));
        // A second delete of the same id must report failure, since no row is left to remove.
        assertTrue(write("delUser", id, "Dupont", email, "1990-05-12").contains("User Delete fails."));
    }
}
