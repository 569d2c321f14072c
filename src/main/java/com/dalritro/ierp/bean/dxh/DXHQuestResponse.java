/*
 * Response bean that carries one Quest as data, on top of BaseBean's fields.
 */
package com.dalritro.ierp.bean.dxh;

import com.dalritro.ierp.bean.BaseBean;

public class DXHQuestResponse extends BaseBean {
    private Quest data;

    public Quest getData() {
        return data;
    }

    public void setData(Quest data) {
        this.data = data;
    }
}
