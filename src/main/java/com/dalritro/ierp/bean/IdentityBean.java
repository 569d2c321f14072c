/*
 * Pairs a value with its display text; both are plain strings that stay null until set, and
 * neither is checked.
 */
package com.dalritro.ierp.bean;

/**
 * One option (value and shown text) of a profile field.
 */
public class IdentityBean {
    private String value;
    private String text;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
