/*
 * Serves a SQLite database through a content provider whose URIs name tables directly. One path
 * segment selects a whole table, a table plus a numeric id selects one row, and main/sub/id
 * reaches the relation table that links a main row to sub-table rows. onCreate must run first,
 * because it registers the URI patterns under the app-package authority and creates the open
 * helper that every query, insert, update and delete uses. After an insert, update or delete that
 * affects rows, the changed URI is announced through the content resolver.
 */
package com.neusoft.neuchild.epubreader.orm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.neusoft.neuchild.epubreader.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class OrmProvider extends ContentProvider {
    /**
     * Suffix appended to the app package to form the authority; Session builds its content URI
     * prefix from the same value, so the two must stay in step.
     */
    public static final String AUTHORITIES = ".epubreader";
    private static final String TAG = "OrmProvider";
    private static final boolean LOGD = true;
    /**
     * Match codes returned by sURIMatcher: TABLE for a bare table name, TABLE_ID for table/id,
     * MAIN_SUB for main/sub/id.
     */
    private static final int TABLE = 0;
    private static final int TABLE_ID = 1;

    private static final int MAIN_SUB = 2;
    

    /**
     * Instance field filled in onCreate, because the authority depends on the runtime package
     * name; until then every match yields NO_MATCH.
     */
    private final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    /**
     * Opens neuepubbook.db at schema version 1; the tables come from TableBuilder when the file is
     * first created.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "neuepubbook.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (LOGD)
                Log.d(TAG, "creating new launcher database");
             // Runs each schema statement from TableBuilder in list order, so a statement that
             // depends on another table must come after the statement that creates it.
             TableBuilder tb = new TableBuilder();
            ArrayList<String> schemas = tb.createSchemas();
            for (int i = 0; i < schemas.size(); i++) {
                db.execSQL(schemas.get(i));
            }
        }

        /**
         * Empty, so raising the version number leaves existing tables as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The first path segment is the table name; for main/sub/id URIs it is the main table.
     */
    private static String getMainTableName(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * The second segment, used only for MAIN_SUB URIs, where it names the sub table.
     */
    private static String getSubTableName(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static long getMainId(Uri uri) {
        return ContentUris.parseId(uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        // The table and where clause are built from the URI alone; in every matched case the
        // caller's where and selectionArgs are replaced.
        int deleteCount = 0;
        String tableName = null;
        int type = sURIMatcher.match(uri);
        String mainTableName = getMainTableName(uri);
        switch (type) {
            case TABLE:
                // where is cleared, so a bare table URI removes every row in that table.
                tableName = mainTableName;
                where = null;
                break;
            case TABLE_ID:
                tableName = mainTableName;
                // The id comes from the URI, so Book/12 deletes with _id=12.
                long id = getMainId(uri);
                where = "_id=" + id;
                break;
            case MAIN_SUB:
                // Only the link rows in the relation table are removed, never rows of the sub
                // table itself; for Book/Chapter/7 the where clause is the main table's foreign
                // key = 7.
                String subTableName = getSubTableName(uri);
                long objId = getMainId(uri);
                tableName = NameRule.createRalationTableName(mainTableName, subTableName);
                String foreignKey = NameRule.createForeignKeyName(mainTableName);
                where = foreignKey + "=" + objId;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // The row count from SQLite decides whether observers are told, so a delete that matches
        // nothing sends no notification.
        deleteCount = mOpenHelper.getWritableDatabase().delete(tableName, where, null);
        if (deleteCount > 0) {
            sendNotify(uri);
        }
        return deleteCount;
    }
    
    /**
     * Notifies observers registered on this URI, with no observer excluded.
     */
    private void sendNotify(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        
        // Only table and main/sub/id URIs are accepted; table/id is rejected because the row id
        // comes from SQLite.
        int type = sURIMatcher.match(url);
        String tableName = null;
        switch (type) {
            case TABLE:
                tableName = getMainTableName(url);
                break;
            case MAIN_SUB:
                String mainTable =  getMainTableName(url);
                String subTalbe = getSubTableName(url);
                tableName = NameRule.createRalationTableName(mainTable, subTalbe);
                String foreignKey = NameRule.createForeignKeyName(mainTable);
                // Puts the main row's id from the URI into the caller's ContentValues under the
                // main table's foreign key, so callers supply only the sub-side key; the passed
                // object is changed in place.
                values.put(foreignKey, getMainId(url));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        
       

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
         
        // SQLite returns -1 on failure; the result appends the new row id to the request URI (Book
        // plus row 3 gives Book/3) and stays null when the insert fails.
        long rowId = db.insert(tableName, null, values);
        Uri result = null;
        if (rowId > 0) {
            result = ContentUris.withAppendedId(url, rowId);
            
            sendNotify(result);
        }
        return result;
             
    }
    
    /**
     * Copies an asset of the same name into the app's database directory, but only when no file
     * exists there yet, so an existing database is not overwritten; I/O errors are printed and not
     * rethrown.
     */
    public void copyFile(String name) {
        File file = getContext().getDatabasePath(name);
        File parent = new File(file.getParent());
        if (!parent.exists()) {
            parent.mkdir();
            
        }
        if (!file.exists()) {
            
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                    inputStream = getContext().getResources().getAssets().open(name);
                    outputStream = new FileOutputStream(file);
                    // Streams the asset in 1024-byte chunks until read returns -1, writing only
                    // the bytes actually read on each pass.
                    byte[] buffer = new byte[1024];
                    int readCount = 0;
                    while ((readCount = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, readCount);
                    }
                    
            } catch (IOException e) {
                    e.printStackTrace();
            } finally {
                    // Both streams are closed here whether or not copying succeeded; a null stream
                    // means the code never got as far as opening it.
                    try {
                            if (inputStream != null) {
                                    inputStream.close();
                            }
                            if (outputStream != null) {
                                    outputStream.close();
                            }
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
                
        }
    }
    
    
    @Override
    public boolean onCreate() {
        // The authority is the package name plus .epubreader, matching the prefix Session builds.
        String authoritiesName = Utils.getAppPackage(getContext()) + AUTHORITIES;
        // Book matches TABLE, Book/5 matches TABLE_ID and Book/Chapter/5 matches MAIN_SUB; because
        // # accepts only digits, Book/Chapter matches none of them.
        sURIMatcher.addURI(authoritiesName, "*", TABLE);
        sURIMatcher.addURI(authoritiesName, "*/#", TABLE_ID);
        sURIMatcher.addURI(authoritiesName, "*/*/#", MAIN_SUB);
        
        // Creating the helper does not open the database; the file is opened or created on the
        // first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The builder carries the table list and the conditions taken from the URI; qb.query then
        // adds the caller's selection and args on top.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int type = sURIMatcher.match(uri);
        String tableName = null;
        String mainTableName = null;
        switch (type) {
            case TABLE:
                tableName = getMainTableName(uri);
                qb.setTables(tableName);
                break;
            case TABLE_ID:
                mainTableName = getMainTableName(uri);
                long id = getMainId(uri);
                qb.setTables(mainTableName);
                qb.appendWhere("_id=" + id);
                break;
            // Joins the sub table with the relation table, keeping link rows whose main foreign
            // key equals the URI id and matching them to sub rows through the sub foreign key; for
            // Book/Chapter/7 this yields the Chapter rows linked to Book 7.
            case MAIN_SUB:
                mainTableName = getMainTableName(uri);
                String suTableName = getSubTableName(uri);
                
                String ralationTable = NameRule.createRalationTableName(mainTableName, suTableName);
                String tables = suTableName + "," + ralationTable;
                //信息表的追加条件
                String mainForeignKey = ralationTable + "." + NameRule.createForeignKeyName(mainTableName);
                String subForeignKey = ralationTable + "." + NameRule.createForeignKeyName(suTableName);
                String primaryKey = suTableName + "." + "_id";
                long objId = getMainId(uri);
                qb.setTables(tables);
                // appendWhere concatenates text without any separator, hence the explicit AND in
                // the second call.
                qb.appendWhere(mainForeignKey + "=" + objId);
                qb.appendWhere(" AND " + subForeignKey + "=" + primaryKey);
                break;
        }
        // The caller owns the returned cursor and must close it.
        return qb.query(mOpenHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder, null);
        
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String tableName = null;
        int type = sURIMatcher.match(uri);
        // Only single-row URIs can be updated; the row is chosen by the _id in the URI, and the
        // caller's where is not used.
        switch (type) {
            case TABLE_ID:
                long id = getMainId(uri);
                tableName = getMainTableName(uri);
                count = db.update(tableName, values, "_id=" + id, null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (count > 0) {
            sendNotify(uri);
        }
        return count;
    }

}
