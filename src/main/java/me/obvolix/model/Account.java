/*
 * Holds the e-mail and password given at construction; the token starts as null and is filled in
 * later through setToken.
 */
package me.obvolix.model;

/**
 * The signed-in user. Stored as JSON by AccountManager, so field names double as JSON keys.
 */
public class Account {
    private String email;
    private String password;
    private String token;

    public Account(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
