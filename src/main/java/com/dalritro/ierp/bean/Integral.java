/*
 * Read-only entry: all three fields have only getters, so point reads 0 and the strings read null
 * unless filled from outside.
 */
package com.dalritro.ierp.bean;

/**
 * One points entry: its name, value and clearing rule.
 */
public class Integral {
    private String pointName;
    private int point;
    private String clearRecycleText;

    public String getPointName() {
        return pointName;
    }

    public int getPoint() {
        return point;
    }

    public String getClearRecycleText() {
        return clearRecycleText;
    }
}
