/*
 * Holds one conversation row and cannot be changed after construction. Null strings are replaced
 * by "" in the constructor, so no getter returns null. seen is stored as given.
 */
package com.fentarex.irx.android.common.bean;

/**
 * One chat conversation row as stored by DatabaseHelper. Null texts are kept as "".
 */
public class Conversation {

    private String id;
    private String name;
    private String message;
    private String status;
    private String imageURL;
    private int seen;

    public Conversation(String id, String name, String message, String status, String imageURL, int seen) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.message = message == null ? "" : message;
        this.status = status == null ? "" : status;
        this.imageURL = imageURL == null ? "" : imageURL;
        this.seen = seen;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getSeen() {
        return seen;
    }
}
