package com.caldelio.littlebabysitter.been;

/**
 * Invitation to a shared home, filled by Gson from the server's share list.
 */
public class ShareNotice {

    private String id;
    /** "0" pending, "1" accepted, "2" ignored */
    private String status;
    private String homeName;
    private String createTime;
    /** account of the user who shared the home */
    private String sourceUser;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSourceUser() {
        return sourceUser;
    }
}
