package com.caldelio.littlebabysitter.been;

/**
 * Row of the local serverData table: the raw JSON of a server answer, cached under a url name for
 * the current home.
 */
public class ServerData {

    /** cache key, e.g. "deviceListData" */
    private String urlName;
    private String data;

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
