/*
 * Holds one membership record: the type id, month counts, end date, type name, level, remaining
 * days and a timeout flag, all behind plain accessors. It also declares four int constants
 * alongside memberTypeId.
 */
package com.dalritro.ierp.bean;

public class UserMember {

	/**
	 * The values 1, 7, 8 and 9 are not contiguous, and nothing in this class reads them.
	 */
	public final static int MEMBER_TYPE_OOLOO = 1;
	public final static int MEMBER_TYPE_HNXJZ = 7;
	public final static int MEMBER_TYPE_LSEY = 8;
	public final static int MEMBER_TYPE_FZENGLISH = 9;

	public UserMember() {
	}

	private int memberTypeId; // 记录购买会员类型
	private int monthNum;
	private String endDate;
	private String type;
	private String typeName;// 记录会员申请类型名称
	private String memberlevel;// 记录会员等级 预留
	/**
	 * Remaining days are stored as a String, not a number, so callers must parse the value before
	 * comparing it.
	 */
	private String remainingDays;// 记录用户剩余使用天数
	private boolean isTimeOut;// 记录是否超时

	public int getMemberTypeId() {
		return memberTypeId;
	}

	public void setMemberTypeId(int memberTypeId) {
		this.memberTypeId = memberTypeId;
	}

	public int getMonthNum() {
		return monthNum;
	}

	public void setMonthNum(int monthNum) {
		this.monthNum = monthNum;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMemberlevel() {
		return memberlevel;
	}

	public void setMemberlevel(String memberlevel) {
		this.memberlevel = memberlevel;
	}

	public String getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(String remainingDays) {
		this.remainingDays = remainingDays;
	}

	public boolean isTimeOut() {
		return isTimeOut;
	}

	/**
	 * The pair isTimeOut/setTimeOut makes bean-style tools see the property as "timeOut", not
	 * "isTimeOut".
	 */
	public void setTimeOut(boolean isTimeOut) {
		this.isTimeOut = isTimeOut;
	}

	public int getTotalMonthNum() {
		return totalMonthNum;
	}

	public void setTotalMonthNum(int totalMonthNum) {
		this.totalMonthNum = totalMonthNum;
	}

	/**
	 * The field is declared after its accessors, which Java allows. It reads as 0 until
	 * setTotalMonthNum is called.
	 */
	private int totalMonthNum;// 总使用月份

}
