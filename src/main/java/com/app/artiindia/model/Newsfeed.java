/*
 * Holds one newsfeed entry as four strings, set once in the constructor and read through getters;
 * implementing Serializable lets an instance be written into an Intent or Bundle extra.
 */
package com.app.artiindia.model;

import java.io.Serializable;

public class Newsfeed implements Serializable{
    String id, newsfeed, image, created_date;

    public Newsfeed(String id, String newsfeed, String image, String created_date) {
        this.id = id;
        this.newsfeed = newsfeed;
        this.image = image;
        this.created_date = created_date;
    }

    public String getId() {
        return id;
    }

    public String getNewsfeed() {
        return newsfeed;
    }

    public String getImage() {
        return image;
    }

    public String getCreated_date() {
        return created_date;
    }
}
