/*
 * Holds one sub-distributor record as five strings, user_name and password among them. They are
 * set once in the constructor and read through getters. Unlike Product, it does not implement
 * Serializable.
 */
package com.app.artiindia.model;

public class SubDistributor {
    String id, name, location, user_name, password;

    public SubDistributor(String id, String name, String location, String user_name, String password) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.user_name = user_name;
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getPassword() {
        return password;
    }
}
