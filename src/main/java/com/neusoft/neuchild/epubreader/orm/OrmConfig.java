/*
 * Names the bookmark database, gives its schema version and lists the classes whose fields define
 * its tables.
 */
package com.neusoft.neuchild.epubreader.orm;

import com.neusoft.neuchild.epubreader.data.Bookmark;
import com.neusoft.neuchild.epubreader.data.EpubBookMark;

import java.util.ArrayList;

public class OrmConfig
{
    public static final String DATABASE_NAME = "neuepubbook.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Each class listed here is mapped to a table, so a new persisted type must be added to this
     * list.
     */
    public static final ArrayList<Class> sOrmClassList = new ArrayList<Class>();
    static
    {
        sOrmClassList.add(EpubBookMark.class);
        sOrmClassList.add(Bookmark.class);
    }
}
