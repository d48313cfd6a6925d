package com.pridazo.newdiary.model;

/**
 * One diary note as the list shows it: decoded title and plain message text.
 */
public class Note {
    private int id;
    private String title;
    private String message;
    private long unixtime;

    public Note(int id, String title, String message, long unixtime) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.unixtime = unixtime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getUnixTime() {
        return unixtime;
    }
}
