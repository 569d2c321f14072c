/*
 * A data holder for one bookmark with no logic: book id, name and path, chapter number and name,
 * page number and total, an update time and a description.
 */
package com.neusoft.neuchild.epubreader.data;

/**
 * A user bookmark on one page of an EPUB, stored through the epubreader ORM (table EpubBookMark).
 * The int field id is the row id; -1 means not stored yet.
 */
public class EpubBookMark {
	private int id = -1;
	private String bookId;
	private String bookName;
	private String bookPath;
	/**
	 * BookDataControl sorts bookmarks by chapterNum and then pageNum.
	 */
	private int chapterNum;
	private String chapterName;
	private int pageNum;
	/**
	 * No unit for updatetime is fixed here; whatever the setter receives is stored as it is.
	 */
	private long updatetime;
	private int pageTotal;
	private String desc;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public int getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
