/*
 * Extends BaseBean with a ClassTypePage in data, which stays null until set.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/category/allTree.json.
 */
public class NetClassType extends BaseBean {
    private ClassTypePage data;

    public ClassTypePage getData() {
        return data;
    }

    public void setData(ClassTypePage data) {
        this.data = data;
    }
}
