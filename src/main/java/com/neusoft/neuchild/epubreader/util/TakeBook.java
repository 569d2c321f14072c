/*
 * Fills one shared static Book with a name, a local path and an ID derived from the path, and
 * returns that same instance on every call.
 */
package com.neusoft.neuchild.epubreader.util;

import com.neusoft.neuchild.epubreader.data.Book;

public class TakeBook {
	static Book mbook = new Book();
	public static Book takeBook(int uid,String bookname,String path) {
			mbook.setId(""+uid);
			mbook.setFilePathLocal(path);
			mbook.setName(bookname);
		    mbook.setId(pathParseId(path));
		return mbook;
	}
	public static String getId(){
		return mbook.getId();	
	}
	
	/**
	 * Concatenates the decimal code of each character, e.g. "ab" becomes "9798".
	 */
	private static String pathParseId(String path){
		StringBuffer sb = new StringBuffer();
		char arr[] = path.toCharArray();
		for(int i=0;i<arr.length;i++){
			sb.append((int)arr [i]);
		}
		return sb.toString();
	}
  
}
