/*
 * One sort option; all three fields are plain strings, with no checks on their values.
 */
package com.dalritro.ierp.bean;

/**
 * A sort field of the course filter: enField-orderFlag (0 ascending, 1 descending).
 */
public class CourseOrderField {
    private String enField;
    /**
     * orderFlag is a string, not a number, so "0" and "1" must be compared as text.
     */
    private String orderFlag;
    private String strField;

    public String getEnField() {
        return enField;
    }

    public void setEnField(String enField) {
        this.enField = enField;
    }

    public String getOrderFlag() {
        return orderFlag;
    }

    public void setOrderFlag(String orderFlag) {
        this.orderFlag = orderFlag;
    }

    public String getStrField() {
        return strField;
    }

    public void setStrField(String strField) {
        this.strField = strField;
    }
}
