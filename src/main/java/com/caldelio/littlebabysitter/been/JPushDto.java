/*
 * Holds a physical id and a state string, set through its two setters; it has no getters.
 */
package com.caldelio.littlebabysitter.been;

public class JPushDto {

    private String physicalId;
    private String stateStr;

    public void setPhysicalId(String physicalId) {
        this.physicalId = physicalId;
    }

    public void setStateStr(String stateStr) {
        this.stateStr = stateStr;
    }
}
