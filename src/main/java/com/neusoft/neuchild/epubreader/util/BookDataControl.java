/*
 * Wraps one ORM Session opened with the given context; each method builds a load, save or delete
 * request on it and runs it at once.
 */
package com.neusoft.neuchild.epubreader.util;

import android.content.Context;

import com.neusoft.neuchild.epubreader.data.Bookmark;
import com.neusoft.neuchild.epubreader.data.EpubBookMark;
import com.neusoft.neuchild.epubreader.orm.Session;

import java.util.ArrayList;

/**
 * Reads and writes a book's bookmarks through the epubreader ORM: EpubBookMark rows are the user's
 * bookmarks, Bookmark rows the saved reading position.
 */
public class BookDataControl {

	private Session mSession;

	public BookDataControl(Context context) {
		mSession = new Session(context);
	}

	/**
	 * The book's user bookmarks in reading order; an empty list when there are none.
	 */
	public ArrayList<EpubBookMark> getEpubBookMarks(String bookId) {
		// The selection binds bookId as a parameter, and the order clause sorts by chapter, then
		// by page within the chapter.
		return mSession.prepareLoad(EpubBookMark.class)
				.setSelection("bookId=?", new String[] { bookId })
				.setOrder("chapterNum, pageNum").load();
	}

	/**
	 * The book's saved reading positions.
	 */
	public ArrayList<Bookmark> getBookmarks(String bookId) {
		// Unlike getEpubBookMarks, this sets no order, so rows come back in whatever order the
		// store returns.
		return mSession.prepareLoad(Bookmark.class)
				.setSelection("bookId=?", new String[] { bookId }).load();
	}

	/**
	 * Saves the reading position: updates the row when the bookmark has one, inserts it otherwise.
	 */
	public void addBookmark(Bookmark bookmark) {
		mSession.prepareSave(bookmark).save();
	}

	public void updateEpubBookMark(EpubBookMark bookMark) {
		// Uses the same save request as addBookmark.
		mSession.prepareSave(bookMark).save();
	}

	public void deleteEpubBookMark(EpubBookMark bookMark) {
		// Hands the bookmark object itself to the delete request.
		mSession.prepareDelete(bookMark).delete();
	}
}
