/*
 * Extends BaseBean with a data field holding a list of UserMember entries.
 */
package com.dalritro.ierp.bean;

import java.util.List;

public class ResponseUserMember extends BaseBean {
	
	private List<UserMember> data;

	public List<UserMember> getData() {
		return data;
	}

	public void setData(List<UserMember> data) {
		this.data = data;
	}

}
