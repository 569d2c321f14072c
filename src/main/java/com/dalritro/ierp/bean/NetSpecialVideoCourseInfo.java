/*
 * Serializable record for one video course: course id, title, subject, play and praise counts,
 * image path, length, type, description, teacher, school, URLs, hierarchy and origin text, price,
 * and a recommendation flag and time. Each field is reached through a plain getter and setter. The
 * one exception is getPlayTimes, which replaces an empty count with "0". The class also extends
 * SlideViewHolder.
 */
package com.dalritro.ierp.bean;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.SlideViewHolder;

/**
 * Java serialization writes only the state of Serializable classes in the hierarchy, so fields
 * declared in SlideViewHolder are carried only if that class is itself Serializable.
 */
public class NetSpecialVideoCourseInfo extends SlideViewHolder implements Serializable {

	private String courseId;
	private String courseTitle;
	private String subject;
	/**
	 * Play and praise counts are kept as strings, so callers must parse them before doing
	 * arithmetic.
	 */
	private String playTimes;
	private String praiseTimes;
	private String imagePath;
	/**
	 * The boxed Integer stays null when no length was set, so unboxing getLength() into an int
	 * throws NullPointerException in that case.
	 */
	private Integer length;
	private String typeId;
	private String courseDescr;

	private String serverUrl;

	private String teacherName;
	private String videoLength;
	private String school;

	private String playUrl;

	private String hierarchyRelationText;
	private String courseOrginName;

	private String materialServerUrl;
	/**
	 * The primitive fields rmbPrice and recommendFlag read as 0 when they were never set, unlike
	 * the object fields, which read as null.
	 */
	private float rmbPrice;
	private int recommendFlag;
	private String recommendTime;

	public int getRecommendFlag() {
		return recommendFlag;
	}

	public void setRecommendFlag(int recommendFlag) {
		this.recommendFlag = recommendFlag;
	}

	public String getRecommendTime() {
		return recommendTime;
	}

	public void setRecommendTime(String recommendTime) {
		this.recommendTime = recommendTime;
	}


	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCourseDescr() {
		return courseDescr;
	}

	public void setCourseDescr(String courseDescr) {
		this.courseDescr = courseDescr;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getHierarchyRelationText() {
		return hierarchyRelationText;
	}

	public void setHierarchyRelationText(String hierarchyRelationText) {
		this.hierarchyRelationText = hierarchyRelationText;
	}

	public String getCourseOrginName() {
		return courseOrginName;
	}

	public void setCourseOrginName(String courseOrginName) {
		this.courseOrginName = courseOrginName;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPlayTimes() {
		// TextUtils.isEmpty covers both null and "", so an unset count displays "0", for example
		// null gives "0" and "12" gives "12". getPraiseTimes has no such fallback and can return
		// null.
		if (TextUtils.isEmpty(playTimes)) {
			return "0";
		}
		return playTimes;
	}

	public void setPlayTimes(String playTimes) {
		this.playTimes = playTimes;
	}

	public String getPraiseTimes() {
		return praiseTimes;
	}

	public void setPraiseTimes(String praiseTimes) {
		this.praiseTimes = praiseTimes;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public float getRmbPrice() {
		return rmbPrice;
	}

	public void setRmbPrice(float rmbPrice) {
		this.rmbPrice = rmbPrice;
	}
}
