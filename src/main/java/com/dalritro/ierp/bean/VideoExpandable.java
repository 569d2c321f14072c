/*
 * Holds one group of the special-topic expandable list: a category id and name, its child category
 * names, an index, and the courses for the current child. Both lists start empty, so a reader
 * needs no null check unless setChildTypes is given null.
 */
package com.dalritro.ierp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题页可展开列表的一组：分类名、可选的子分类名及当前子分类的课程。
 */
public class VideoExpandable {
    private String typeId;
    private String typeName;
    private int curIndex;
    private List<String> childTypes = new ArrayList<String>();
    private List<NetSpecialVideoCourseInfo> data = new ArrayList<NetSpecialVideoCourseInfo>();

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public List<String> getChildTypes() {
        return childTypes;
    }

    public void setChildTypes(List<String> childTypes) {
        this.childTypes = childTypes;
    }

    /**
     * Returns the live list, not a copy. There is no setter, so callers fill or clear this same
     * list to change the courses.
     */
    public List<NetSpecialVideoCourseInfo> getData() {
        return data;
    }
}
