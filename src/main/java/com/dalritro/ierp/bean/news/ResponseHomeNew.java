/*
 * Response bean that adds one HomeNewPage as data to the fields BaseBean supplies.
 */
package com.dalritro.ierp.bean.news;

import com.dalritro.ierp.bean.BaseBean;

public class ResponseHomeNew extends BaseBean {
    private HomeNewPage data;

    public HomeNewPage getData() {
        return data;
    }

    public void setData(HomeNewPage data) {
        this.data = data;
    }
}
