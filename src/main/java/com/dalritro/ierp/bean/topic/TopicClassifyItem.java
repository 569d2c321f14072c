/*
 * Two Strings whose setters store input unchanged, so either may be null or empty; nothing checks
 * that they belong together.
 */
package com.dalritro.ierp.bean.topic;

/**
 * A topic category: its label and id.
 */
public class TopicClassifyItem {
    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
