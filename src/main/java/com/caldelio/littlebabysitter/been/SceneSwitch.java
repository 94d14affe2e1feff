/*
 * Plain bean pairing a scene with an energy key: its own id, the owning sceneId, and the energy
 * key code, code, type, subtype and energy id. All are strings exposed through getters and
 * setters. It implements neither Parcelable nor Serializable, unlike AddScene.
 */
package com.caldelio.littlebabysitter.been;

public class SceneSwitch {

    private String id;
    /**
     * Ties this entry to a scene by that scene's id.
     */
    private String sceneId;
    private String energyKeyCode;
    private String energyCode;
    private String energyType;
    private String energySubType;
    private String energyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getEnergyKeyCode() {
        return energyKeyCode;
    }

    public void setEnergyKeyCode(String energyKeyCode) {
        this.energyKeyCode = energyKeyCode;
    }

    public String getEnergyCode() {
        return energyCode;
    }

    public void setEnergyCode(String energyCode) {
        this.energyCode = energyCode;
    }

    public String getEnergyType() {
        return energyType;
    }

    public void setEnergyType(String energyType) {
        this.energyType = energyType;
    }

    public String getEnergySubType() {
        return energySubType;
    }

    public void setEnergySubType(String energySubType) {
        this.energySubType = energySubType;
    }

    public String getEnergyId() {
        return energyId;
    }

    public void setEnergyId(String energyId) {
        this.energyId = energyId;
    }
}
