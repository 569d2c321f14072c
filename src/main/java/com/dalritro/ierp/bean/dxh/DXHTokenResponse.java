/*
 * Response bean whose data field holds one Quest, the same shape as DXHQuestResponse.
 */
package com.dalritro.ierp.bean.dxh;

import com.dalritro.ierp.bean.BaseBean;

public class DXHTokenResponse extends BaseBean {
    private Quest data;

    public Quest getData() {
        return data;
    }

    public void setData(Quest data) {
        this.data = data;
    }

}
