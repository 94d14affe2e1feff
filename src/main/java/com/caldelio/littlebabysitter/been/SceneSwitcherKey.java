/*
 * Simple bean pairing an energy key code with a scene name; both strings stay null until their
 * setters run.
 */
package com.caldelio.littlebabysitter.been;

public class SceneSwitcherKey {

    private String energyKeyCode;
    private String sceneName;

    public String getEnergyKeyCode() {
        return energyKeyCode;
    }

    public void setEnergyKeyCode(String energyKeyCode) {
        this.energyKeyCode = energyKeyCode;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

}
