/*
 * Response bean that adds a data list of DXHISBNInfo results to the fields inherited from
 * BaseBean.
 */
package com.dalritro.ierp.bean.dxh;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

public class DXHISBNResponse extends BaseBean {
    private List<DXHISBNInfo> data;

    public List<DXHISBNInfo> getData() {
        return data;
    }

    public void setData(List<DXHISBNInfo> data) {
        this.data = data;
    }
}
