/*
 * Carries a single description string, set once in the constructor and read back unchanged.
 */
package com.pelledor.lunci.event;

public class SimpleEvent {
    private String mDescription;

    public SimpleEvent(String description) {
        this.mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
