/*
 * A flat course category with no children: an id and a name, plus two strings that together give
 * an image address.
 */
package com.dalritro.ierp.bean;

/**
 * A course category of the course tab's class bar.
 */
public class ClassTypeSimpleBean {
    private String typeId;
    private String typeName;
    /**
     * materialServerUrl and imgUrl are stored separately, so a full image address needs both, and
     * either stays null if never set.
     */
    private String materialServerUrl;
    private String imgUrl;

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

    public String getMaterialServerUrl() {
        return materialServerUrl;
    }

    public void setMaterialServerUrl(String materialServerUrl) {
        this.materialServerUrl = materialServerUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
