/*
 * One filter tab: key names the filter, name is its label, valueList holds the choices and
 * selectItem the one currently chosen.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * A filter tab of the course filter: its key, name, values and the picked value.
 */
public class CourseDropTab {
    private String key;
    private String name;
    /**
     * Held as its own reference, not as an index, so it stays null until set and is never checked
     * against valueList.
     */
    private CourseDropTabItem selectItem;
    private List<CourseDropTabItem> valueList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CourseDropTabItem getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(CourseDropTabItem selectItem) {
        this.selectItem = selectItem;
    }

    public List<CourseDropTabItem> getValueList() {
        return valueList;
    }

    public void setValueList(List<CourseDropTabItem> valueList) {
        this.valueList = valueList;
    }
}
