package com.pridalia.sdk.android.logging.model;

/**
 * A stored log that has not reached the log server: its row id and its JSON text.
 */
public class UnSyncData {

    private int id;
    private String postData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }
}
