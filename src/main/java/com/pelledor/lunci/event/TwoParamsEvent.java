package com.pelledor.lunci.event;

/**
 * A name telling what happened and an index passed as text; subscribers decode the index.
 */
public class TwoParamsEvent {
    private String name;
    private String index;

    public TwoParamsEvent(String name, String index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }
}
