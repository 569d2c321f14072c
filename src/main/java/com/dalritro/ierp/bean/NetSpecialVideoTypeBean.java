/*
 * A recursive category node for the topic page: children nests further nodes of this type, and
 * listCourse holds the courses filed under this node itself; unlike ClassTypeBean, it is not
 * Serializable.
 */
package com.dalritro.ierp.bean;

import java.util.List;

/**
 * 专题页的课程分类：子分类及该分类下的课程。
 */
public class NetSpecialVideoTypeBean {
    private String typeId;
    private String typeName;
    private List<NetSpecialVideoTypeBean> children;
    /**
     * A node may have children, courses, both or neither; each list stays null until set, so
     * walkers must check each one before iterating.
     */
    private List<NetSpecialVideoCourseInfo> listCourse;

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

    public List<NetSpecialVideoTypeBean> getChildren() {
        return children;
    }

    public void setChildren(List<NetSpecialVideoTypeBean> children) {
        this.children = children;
    }

    public List<NetSpecialVideoCourseInfo> getListCourse() {
        return listCourse;
    }

    public void setListCourse(List<NetSpecialVideoCourseInfo> listCourse) {
        this.listCourse = listCourse;
    }
}
