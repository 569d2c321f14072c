/*
 * Holds one label, text, with a getter and no setter.
 */
package com.dalritro.ierp.bean;

/**
 * One feedback category.
 */
public class FeedbackType {
    private String text;

    public String getText() {
        return text;
    }
}
