/*
 * Holds one chapter's page count for a book, together with the row id and the chapter file path.
 */
package com.neusoft.neuchild.epubreader.data;

/**
 * Page count of one chapter of a book (xUtils table), keyed by bookId and chapterNum. update is
 * true once the count was measured rather than estimated from the file size.
 */
public class EpubPageInfo {
	private int id;
	/**
	 * bookId and path have setters only, and this class never reads them back.
	 */
	private String bookId;
	private String path;
	private int chapterNum;
	private int pageNum;
	/**
	 * A new instance starts with update false and pageNum 0 until the setters fill them.
	 */
	private boolean update;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getChapterNum() {
		return chapterNum;
	}

	public void setChapterNum(int chapterNum) {
		this.chapterNum = chapterNum;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
