/*
 * Extends BaseBean with a ClassTypeSimplePage as data, so the rows are reached through
 * getData().getRows().
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/category/list.json.
 */
public class NetClassTypeSimple extends BaseBean {
    private ClassTypeSimplePage data;

    public ClassTypeSimplePage getData() {
        return data;
    }

    public void setData(ClassTypeSimplePage data) {
        this.data = data;
    }
}
