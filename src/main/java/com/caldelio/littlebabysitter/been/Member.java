package com.caldelio.littlebabysitter.been;

/**
 * Member of a home, filled by Gson from the server's member list.
 */
public class Member {

    private String userId;
    private String userAccount;
    /** "1": administrator of the home */
    private String manager;
    /** "1": the member may be transferred to or removed */
    private String deleteFlag;

    public String getUserId() {
        return userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getManager() {
        return manager;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }
}
