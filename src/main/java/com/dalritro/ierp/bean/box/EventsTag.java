/*
 * Pairs the numeric key of one news tag with its tab label. value defaults to 0 and text to null
 * until set.
 */
package com.dalritro.ierp.bean.box;

/**
 * One exam news tag: the value selects the list, the text names the tab.
 */
public class EventsTag {
    private int value;
    private String text;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
