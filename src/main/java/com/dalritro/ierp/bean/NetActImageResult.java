/*
 * Adds a data field of type ActImagePage to the code and message inherited from BaseBean.
 */
package com.dalritro.ierp.bean;

/**
 * Reply of /phone/banner/activeImg.json.
 */
public class NetActImageResult extends BaseBean {
    private ActImagePage data;

    public ActImagePage getData() {
        return data;
    }

    public void setData(ActImagePage data) {
        this.data = data;
    }
}
