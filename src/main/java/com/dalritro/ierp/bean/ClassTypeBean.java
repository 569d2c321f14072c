/*
 * A recursive category node: each node carries an id, a name and a list of child nodes of the same
 * type.
 */
package com.dalritro.ierp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the course category tree.
 */
public class ClassTypeBean implements Serializable {
    private String typeId;
    private String typeName;
    /**
     * children stays null until set, so a leaf may hold null or an empty list, and tree walkers
     * must check both.
     */
    private List<ClassTypeBean> children;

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

    public List<ClassTypeBean> getChildren() {
        return children;
    }

    public void setChildren(List<ClassTypeBean> children) {
        this.children = children;
    }
}
