/*
 * Plain holder for one saved reading position, where -1 or null means unset.
 */
package com.neusoft.neuchild.epubreader.data;

public class Bookmark {
    public int id = -1;
    public String bookId = "-1";
    public String description = null;
    public String bookPath = null;
    public int chapterIndex = -1;
    public int pageIndex = -1;
    public int userId = -1;
}
