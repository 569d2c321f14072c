/*
 * Describes one course package with two groups of data: descriptive catalogue fields such as
 * edition, grade, stage, subject and term, and the local state of its downloaded zip. The @Table
 * annotation maps it to the CourseInfo2 table for xUtils DbUtils, while the @Transient fields stay
 * out of the database and are only filled at runtime. Each copy method updates one group of fields
 * from another instance without touching the other group. clearDownInfo resets only the progress
 * counters, so the zip location, URL and version survive a reset. Instances compare equal by ID
 * alone.
 */
package com.example.kingsunlibrary.LibMain.bean;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 课程包、课程信息
 */
@Table(name = "CourseInfo2")
public class CourseInfo {
	/**
	 * Identity used by equals; neither copy method overwrites it.
	 */
	private String ID;
	private String CourseName;
	private String Description;
	private boolean Disable;
	private String EditionName;
	private int EditionID;
	private int GradeID;
	private String GradeName;
	private String ImageURL;
	private int StageID;
	private String StageName;
	private int SubjectID;
	private String SubjectName;
	private int TermID;
	private String TermName;
	private String zipPath;
	private String unzipFileName;
	private String downloadURL;
	/**
	 * currSize and fileSize start at 0 and 1, and clearDownInfo restores exactly this pair, so
	 * fileSize is 0 only if a caller sets it so.
	 */
	private long currSize = 0; 
	private long fileSize = 1;
	private String version;
	/**
	 * An int state code; 0 is the value clearDownInfo restores, and other values are assigned by
	 * callers.
	 */
	private int downloadingState;
	/**
	 * MD5 is carried along by copyDownloadInfo, not by copy.
	 */
	private String MD5;
	/**
	 * Sort, FetchCode and PchKey are copied by neither copy method, so they keep this instance's
	 * values.
	 */
	private int Sort;
	private String FetchCode;
	private String PchKey;
	/**
	 * Download statistics kept in memory only and not stored in the table.
	 */
	@Transient
	private String DownloadAvgTime;
	@Transient
	private String DownloadCount;
	@Transient
	private String TimeDownloadNum;
	
	@Transient
	private transient HttpHandler<File> downloadHandler;
	
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		ID = id;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public boolean isDisable() {
		return Disable;
	}
	public void setDisable(boolean disable) {
		Disable = disable;
	}
	public String getEditionName() {
		return EditionName;
	}
	public void setEditionName(String editionName) {
		EditionName = editionName;
	}
	public int getEditionID() {
		return EditionID;
	}
	public void setEditionID(int editionID) {
		EditionID = editionID;
	}
	public int getGradeID() {
		return GradeID;
	}
	public void setGradeID(int gradeID) {
		GradeID = gradeID;
	}
	public String getGradeName() {
		return GradeName;
	}
	public void setGradeName(String gradeName) {
		GradeName = gradeName;
	}
	public String getImageURL() {
		return ImageURL;
	}
	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}
	public int getStageID() {
		return StageID;
	}
	public void setStageID(int stageID) {
		StageID = stageID;
	}
	public String getStageName() {
		return StageName;
	}
	public void setStageName(String stageName) {
		StageName = stageName;
	}
	public int getSubjectID() {
		return SubjectID;
	}
	public void setSubjectID(int subjectID) {
		SubjectID = subjectID;
	}
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public int getTermID() {
		return TermID;
	}
	public void setTermID(int termID) {
		TermID = termID;
	}
	public String getTermName() {
		return TermName;
	}
	public void setTermName(String termName) {
		TermName = termName;
	}
	
	public String getZipPath() {
		return zipPath;
	}
	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}
	public String getUnzipFileName() {
		return unzipFileName;
	}
	public void setUnzipFileName(String unzipFileName) {
		this.unzipFileName = unzipFileName;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public long getCurrSize() {
		return currSize;
	}
	public void setCurrSize(long currSize) {
		this.currSize = currSize;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getDownloadingState() {
		return downloadingState;
	}
	public void setDownloadingState(int downloadingState) {
		this.downloadingState = downloadingState;
	}
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
	public int getSort() {
		return Sort;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	/**
	 * Returns null until setDownloadHandler is called on this instance, including after a reload
	 * from the database.
	 */
	public HttpHandler<File> getDownloadHandler() {
		return downloadHandler;
	}
	public void setDownloadHandler(HttpHandler<File> downloadHandler) {
		this.downloadHandler = downloadHandler;
	}
	public String getDownloadAvgTime() {
		return DownloadAvgTime;
	}
	public void setDownloadAvgTime(String downloadAvgTime) {
		DownloadAvgTime = downloadAvgTime;
	}
	public String getDownloadCount() {
		return DownloadCount;
	}
	public void setDownloadCount(String downloadCount) {
		DownloadCount = downloadCount;
	}
	public String getFetchCode() {
		return FetchCode;
	}
	public void setFetchCode(String fetchCode) {
		FetchCode = fetchCode;
	}
	public String getTimeDownloadNum() {
		return TimeDownloadNum;
	}
	public void setTimeDownloadNum(String timeDownloadNum) {
		TimeDownloadNum = timeDownloadNum;
	}
	
	public String getPchKey() {
		return PchKey;
	}
	public void setPchKey(String pchKey) {
		PchKey = pchKey;
	}
	@Override
	public boolean equals(Object o) {
		CourseInfo courseInfo = (CourseInfo)o;
		if(this.ID.equals(courseInfo.getID())){
			return true;
		}
		return false;
	}
	
	//copy基本信息
	public void copy(CourseInfo courseInfo){
		this.CourseName = courseInfo.getCourseName();
		this.Description = courseInfo.getDescription();
		this.Disable = courseInfo.isDisable();
		this.EditionName = courseInfo.EditionName;
		this.EditionID = courseInfo.EditionID;
		this.GradeID = courseInfo.GradeID;
		this.GradeName = courseInfo.GradeName;
		this.ImageURL = courseInfo.ImageURL;
		this.StageID = courseInfo.StageID;
		this.StageName = courseInfo.StageName;
		this.SubjectID = courseInfo.SubjectID;
		this.SubjectName = courseInfo.SubjectName;
		this.TermID = courseInfo.TermID;
		this.TermName = courseInfo.TermName;
	}
	//copy下载信息
	public void copyDownloadInfo(CourseInfo courseInfo){
		this.zipPath = courseInfo.getZipPath();
		this.unzipFileName = courseInfo.getUnzipFileName();
		this.downloadURL = courseInfo.getDownloadURL();
		this.currSize = courseInfo.getCurrSize();
		this.fileSize = courseInfo.getFileSize();
		this.version = courseInfo.getVersion();
		this.downloadingState = courseInfo.getDownloadingState();
		this.MD5 = courseInfo.getMD5();
	}
	//清除下载信息
	public void clearDownInfo(){
		this.currSize = 0;
		this.fileSize = 1;
		this.downloadingState = 0;
	}
	@Override
	public String toString() {
		return "CourseInfo2 [ID=" + ID + ", CourseName=" + CourseName
				+ ", Description=" + Description + ", Disable=" + Disable
				+ ", EditionName=" + EditionName + ", EditionID=" + EditionID
				+ ", GradeID=" + GradeID + ", GradeName=" + GradeName
				+ ", ImageURL=" + ImageURL + ", StageID=" + StageID
				+ ", StageName=" + StageName + ", SubjectID=" + SubjectID
				+ ", SubjectName=" + SubjectName + ", TermID=" + TermID
				+ ", TermName=" + TermName + ", zipPath=" + zipPath
				+ ", unzipFileName=" + unzipFileName + ", downloadURL="
				+ downloadURL + ", currSize=" + currSize + ", fileSize="
				+ fileSize + ", version=" + version + ", downloadingState="
				+ downloadingState + ", getID()=" + getID()
				+ ", getCourseName()=" + getCourseName() + ", getDescription()="
				+ getDescription() + ", isDisable()=" + isDisable()
				+ ", getEditionName()=" + getEditionName()
				+ ", getEditionID()=" + getEditionID() + ", getGradeID()="
				+ getGradeID() + ", getGradeName()=" + getGradeName()
				+ ", getImageURL()=" + getImageURL() + ", getStageID()="
				+ getStageID() + ", getStageName()=" + getStageName()
				+ ", getSubjectID()=" + getSubjectID() + ", getSubjectName()="
				+ getSubjectName() + ", getTermID()=" + getTermID()
				+ ", getTermName()=" + getTermName() + ", getZipPath()="
				+ getZipPath() + ", getUnzipFileName()=" + getUnzipFileName()
				+ ", getDownloadURL()=" + getDownloadURL() + ", getCurrSize()="
				+ getCurrSize() + ", getFileSize()=" + getFileSize()
				+ ", getVersion()=" + getVersion() + ", getDownloadingState()="
				+ getDownloadingState() + ", getClass()=" + getClass()
				+ ", hashCode()=" + hashCode() +",getDownloadAvgTime="+getDownloadAvgTime() +",getDownloadCount="+getDownloadCount() +",getFetchCode="+getFetchCode()+",getTimeDownloadNum"+getTimeDownloadNum()+"getPchKey"+getPchKey()+ ", toString()="
				+ super.toString() + "]";
	}
	
	
	
}
