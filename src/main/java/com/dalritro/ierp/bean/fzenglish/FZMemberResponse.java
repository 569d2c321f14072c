/*
 * Wraps a list of FZMember entries in the BaseBean reply shape. data defaults to null.
 */
package com.dalritro.ierp.bean.fzenglish;

import com.dalritro.ierp.bean.BaseBean;

import java.util.List;

public class FZMemberResponse extends BaseBean {
    private List<FZMember> data;

    public List<FZMember> getData() {
        return data;
    }
}
