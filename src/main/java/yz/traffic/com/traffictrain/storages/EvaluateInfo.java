/*
 * The user's answer to the rating prompt; TrainActivity shows the prompt only while both flags are
 * false.
 */
package yz.traffic.com.traffictrain.storages;

/**
 * The user's answer to the rate-the-app prompt, stored as JSON by SharePreferencesManager.
 */
public class EvaluateInfo {
    /**
     * Either flag being true keeps TrainActivity.showStartDialog from showing the prompt again.
     */
    private boolean neverEvaltate;
    private boolean alreadyEvaltate;
    private long enableTime;

    public boolean isNeverEvaltate() {
        return neverEvaltate;
    }

    public boolean isAlreadyEvaltate() {
        return alreadyEvaltate;
    }

    public void setNeverEvaltate(boolean neverEvaltate) {
        this.neverEvaltate = neverEvaltate;
    }

    public void setAlreadyEvaltate(boolean alreadyEvaltate) {
        this.alreadyEvaltate = alreadyEvaltate;
    }

    public void setEnableTime(long enableTime) {
        this.enableTime = enableTime;
    }
}
