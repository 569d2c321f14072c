/*
 * Wraps the read-along book list in the BaseBean reply shape. data defaults to null.
 */
package com.dalritro.ierp.bean.fzenglish;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

public class FZBooksResponse extends BaseBean {
    private List<FZBook> data;

    public List<FZBook> getData() {
        return data;
    }
}
