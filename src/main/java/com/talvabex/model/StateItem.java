/*
 * Holds a state's name and id, both as strings.
 */
package com.talvabex.model;

public class StateItem {

    String stateId,stateName;

    /**
     * Takes the name first, then the id.
     */
    public StateItem(String stateName, String stateId) {
        this.stateName = stateName;
        this.stateId = stateId;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }
}
