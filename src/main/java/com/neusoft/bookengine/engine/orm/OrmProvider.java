/*
 * Serves one SQLite database through a content provider whose URI paths name tables directly,
 * under the app's package name as authority. There are three shapes: "table", "table/id" and
 * "main/sub/id", where the last reaches a relation table named by NameRule that links a main row
 * to sub rows. Every table name taken from a URI is checked against sqlite_master before use.
 * Successful writes notify observers of the URI. The schema comes from TableBuilder when the
 * database is first created, and copyFile can separately place a database file from assets.
 */
package com.neusoft.bookengine.engine.orm;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OrmProvider extends ContentProvider {
	private static final boolean LOGD = true;
	private static final String TAG = "OrmProvider";

	private static final int TABLE = 0;
	private static final int TABLE_ID = 1;
	private static final int MAIN_SUB = 2;

	/**
	 * An instance field filled in onCreate, because its patterns need the package name known only
	 * at that point.
	 */
	private final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * First path segment; for "books/3" this is "books".
	 */
	private static String getMainTableName(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		return pathSegments.get(0);
	}

	private static String getSubTableName(Uri uri) {
		List<String> pathSegments = uri.getPathSegments();
		return pathSegments.get(1);
	}

	/**
	 * Parses the last segment, so "books/authors/3" gives 3, the main row's id; a non-numeric last
	 * segment throws.
	 */
	private static long getMainId(Uri uri) {
		return ContentUris.parseId(uri);
	}

	/**
	 * Throws IllegalArgumentException unless a table or view of that name exists, compared
	 * case-insensitively; the name is bound as an argument because callers later concatenate it
	 * into SQL.
	 */
	private static void requireTable(SQLiteDatabase db, Uri uri, String table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type IN ('table','view') AND name=? COLLATE NOCASE",
				new String[] { table });
		try {
			if (!cursor.moveToFirst()) {
				throw new IllegalArgumentException("Unknown URL " + uri);
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// TABLE_ID replaces the caller's selection with the row id; MAIN_SUB deletes only relation
		// rows, so "books/authors/3" removes book 3's links but no author rows; TABLE keeps the
		// caller's selection.
		int match = sURIMatcher.match(uri);

		String mainTable = getMainTableName(uri);
		SQLiteDatabase writeableDatabase = mOpenHelper.getWritableDatabase();

		// For main tables:
		// delete the row with the given id.
		if (match == TABLE_ID) {
			long id = getMainId(uri);

			selection = "_id=" + id;

		// For relationship table:
		// delete relationship table.
		} else if (match == MAIN_SUB) {
			mainTable = getMainTableName(uri);
			String subTable = getSubTableName(uri);
			requireTable(writeableDatabase, uri, mainTable);
			requireTable(writeableDatabase, uri, subTable);

			long id = getMainId(uri);

			String relationshipTable = NameRule.createRalationTableName(
					mainTable, subTable);
			String mainForeignKey = NameRule.createForeignKeyName(mainTable);

			selection = mainForeignKey + "=" + id;
			mainTable = relationshipTable;
		} else if (match == TABLE) {
			// For whole tables: use the caller's selection.
		} else {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		requireTable(writeableDatabase, uri, mainTable);

		// Arguments go through only for TABLE, since the other cases built a selection with no
		// placeholders.
		int deleteCount = writeableDatabase.delete(mainTable, selection,
				match == TABLE ? selectionArgs : null);

		// Observers of the URI as given are notified, not of the relation table actually changed.
		if (deleteCount > 0) {
			sendNotify(uri);
		}

		return deleteCount;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void sendNotify(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sURIMatcher.match(uri);

		String tableName = null;
		SQLiteDatabase sqLiteDatabase = mOpenHelper.getWritableDatabase();

		// Only whole-table and relation inserts are accepted; a "table/id" URI is rejected.
		switch (match) {
		case TABLE:
			tableName = getMainTableName(uri);
			break;
		case MAIN_SUB:
			String mainTable = getMainTableName(uri);
			String subTable = getSubTableName(uri);
			requireTable(sqLiteDatabase, uri, mainTable);
			requireTable(sqLiteDatabase, uri, subTable);
			tableName = NameRule.createRalationTableName(mainTable, subTable);
			String mainForeignKey = NameRule.createForeignKeyName(mainTable);

			// The caller's ContentValues is modified so the new relation row points at the main id
			// from the URI.
			values.put(mainForeignKey, getMainId(uri));

			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		requireTable(sqLiteDatabase, uri, tableName);

		Uri result = null;
		long rowId = sqLiteDatabase.insert(tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure, leaving result null; on success
		// "books/authors/3" with row 9 becomes "books/authors/3/9".
		if (rowId > 0) {
			result = ContentUris.withAppendedId(uri, rowId);
			sendNotify(result);
		}

		return result;
	}

	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "book.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "creating new launcher database");
			TableBuilder tableBuilder = new TableBuilder();
			// Runs each statement from TableBuilder in list order on first creation.
			ArrayList<String> sqlArray = tableBuilder.createSchemas();
			for (int i = 0; i < sqlArray.size(); i++) {
				db.execSQL(sqlArray.get(i));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// ignore
		}
	}

	@Override
	public boolean onCreate() {
		String packageName = getContext().getPackageName();

		sURIMatcher.addURI(packageName, "*", TABLE);
		sURIMatcher.addURI(packageName, "*/#", TABLE_ID);
		sURIMatcher.addURI(packageName, "*/*/#", MAIN_SUB);

		mOpenHelper = new DatabaseHelper(getContext());

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String tableName = "";

		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		SQLiteDatabase readOnlyDatabase = mOpenHelper.getReadableDatabase();

		int match = sURIMatcher.match(uri);

		// A URI that matches none of the three cases reaches the query without any table set.
		switch (match) {
		case TABLE:
			
			tableName = getMainTableName(uri);
			requireTable(readOnlyDatabase, uri, tableName);
			sqLiteQueryBuilder.setTables(tableName);
			
			break;
		case TABLE_ID:
			String mainTableName = getMainTableName(uri);
			long mainId = getMainId(uri);
			requireTable(readOnlyDatabase, uri, mainTableName);
			sqLiteQueryBuilder.setTables(mainTableName);
			sqLiteQueryBuilder.appendWhere("_id=" + mainId);
			
			break;
		case MAIN_SUB:
			// Join the sub table with the relationship table.
			String mainTable = getMainTableName(uri);
			String subTable = getSubTableName(uri);
			String relationTable = NameRule.createRalationTableName(mainTable, subTable);
			requireTable(readOnlyDatabase, uri, mainTable);
			requireTable(readOnlyDatabase, uri, subTable);
			requireTable(readOnlyDatabase, uri, relationTable);
			// The join is written as a comma list plus WHERE terms: sub rows whose _id equals the
			// relation's sub foreign key, for relation rows whose main foreign key equals the id.
			String tables = subTable + "," + relationTable;
			String mainForeignKey = relationTable + "."
					+ NameRule.createForeignKeyName(mainTable);
			String subForeignKey = relationTable + "."
					+ NameRule.createForeignKeyName(subTable);
			String relationMainKey = subTable + "."
					+ "_id";
			long id = getMainId(uri);

			sqLiteQueryBuilder.setTables(tables);
			sqLiteQueryBuilder.appendWhere(mainForeignKey + "=" + id);
			sqLiteQueryBuilder.appendWhere(" AND " + subForeignKey + "="
					+ relationMainKey);
			
			break;
		}

		return sqLiteQueryBuilder.query(readOnlyDatabase,
				projection, selection, selectionArgs, null, null, sortOrder,
				null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		SQLiteDatabase writableDatabase = mOpenHelper.getWritableDatabase();
		int updateCount = 0;

		int match = sURIMatcher.match(uri);
		String tableName = null;

		switch (match) {
		// Only single-row updates by id are allowed, and the caller's selection and arguments are
		// ignored.
		case TABLE_ID:
			tableName = getMainTableName(uri);
			long id = getMainId(uri);
			requireTable(writableDatabase, uri, tableName);
			
			selection = "_id" + "=" + id;
			
			updateCount = writableDatabase.update(tableName, values, selection,
					null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		if (updateCount > 0) {
			sendNotify(uri);
		}

		return updateCount;
	}

	/**
	 * Copies the asset at the same relative path into the database location only when no file
	 * exists there, so an existing database is never overwritten; mkdir creates just one missing
	 * directory level.
	 */
	public void copyFile(String databasePath) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			File file = getContext().getDatabasePath(databasePath);
			File dir = new File(file.getParent());
			if (!dir.exists()) {
				dir.mkdir();
			}

			if (!file.exists()) {
				myInput = getContext().getResources().getAssets()
						.open(databasePath);

				myOutput = new FileOutputStream(file);

				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, length);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (myInput != null)
					myInput.close();
				if (myOutput != null)
					myOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
