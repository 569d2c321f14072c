/*
 * Maps plain objects onto rows behind the app's own content provider, using reflection on each
 * class's declared fields and an int field named id. The session holds the context and a URI
 * prefix built from the package name; each prepareLoad, prepareSave and prepareDelete call returns
 * a small inner helper that shares both, and the caller then runs load, save or delete on that
 * helper. Table paths are the class's simple name, optionally followed by a child class's simple
 * name and the main object's id. An id of -1 is treated as not yet stored: saving inserts, and
 * deleting does nothing.
 */
package com.neusoft.bookengine.engine.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/*
 * 操作数据的入口类，通过context创建
 */
public class Session
{
	private final static String TAG = "Session";
	private String mUriPrefix = null;
	private Context mContext = null;
	
	public Session(Context context)
	{
		mContext = context;
		// Every URI this session builds starts with this prefix, so the provider has to answer on
		// an authority equal to the package name.
		mUriPrefix = "content://" + mContext.getPackageName();
	}
	
	/**
	 * Reads the id field declared on the object's own class (getDeclaredField does not search
	 * superclasses) and targets the single row at the table path plus that id; returns null, after
	 * logging, when the field is missing or cannot be read as an int.
	 */
	public OrmLoader prepareLoad(Object obj)
	{
		Class cls = obj.getClass();
		try
		{
			Field idField = cls.getDeclaredField("id");
			idField.setAccessible(true);
			Uri uri = createUri(cls.getSimpleName(), idField.getInt(obj));
			return new OrmLoader(uri, cls);
		}
		catch (NoSuchFieldException noFieldEx)
		{
			Log.e(TAG, "Obj has no id field.");
		}
		catch (IllegalArgumentException illegaArgEx)
		{
			Log.e(TAG, "Can not get id.");
		}
		catch (IllegalAccessException illegalAccessEx)
		{
			Log.e(TAG, "Can not get id with secure problem.");
		}
		
		return null;
		
	}
	
	/**
	 * Loads rows of cls that hang under obj: the URI is obj's table, then cls's simple name, then
	 * obj's id, and each row is built as a cls instance. For a Book with id 5 and cls Chapter the
	 * path gains the segments Book, Chapter and 5.
	 */
	public OrmLoader prepareLoad(Object obj, Class cls)
	{
		Class mainClass = obj.getClass();
		
		try
		{
			String mainName = mainClass.getSimpleName();
			String subName = cls.getSimpleName();
			Field idField = mainClass.getDeclaredField("id");
			idField.setAccessible(true);
			Uri uri = createUri(mainName, subName, idField.getInt(obj));
			return new OrmLoader(uri, cls);
		}
		catch (NoSuchFieldException noFieldEx)
		{
			Log.e(TAG, "Obj has no id field.");
		}
		catch (IllegalArgumentException illegaArgEx)
		{
			Log.e(TAG, "Can not get id.");
		}
		catch (IllegalAccessException illegalAccessEx)
		{
			Log.e(TAG, "Can not get id with secure problem.");
		}
		
		return null;
	}
	
	/**
	 * Targets the whole table of cls with no id segment, so every row matches unless setSelection
	 * narrows it.
	 */
	public OrmLoader prepareLoad(Class cls)
	{
		Uri uri = createUri(cls.getSimpleName());
		return new OrmLoader(uri, cls);
	}
	
	public OrmMainObjSaver prepareSave(Object obj)
	{
		return new OrmMainObjSaver(obj);
	}
	
	/**
	 * Only the list reference is kept, so items added to it before save runs are included.
	 */
	public OrmRelationTableSaver prepareSave(Object obj, ArrayList list, Class subClass)
	{
		return new OrmRelationTableSaver(obj, list, subClass);
	}
	
	public OrmMainTableDeleter prepareDelete(Class mainClass)
	{
		return new OrmMainTableDeleter(mainClass);
	}
	
	public OrmMainObjDeleter prepareDelete(Object mainObj)
	{
		return new OrmMainObjDeleter(mainObj);
	}
	
	public OrmRelationTableDeleter prepareDelete(Object obj, Class subClass)
	{
		return new OrmRelationTableDeleter(obj, subClass);
	}
	
	/**
	 * Holds one query: the URI, the class to build, and an optional selection and ordering that
	 * the chained setters fill before load or loadFirst runs it; unset values are passed to the
	 * resolver as null.
	 */
	public class OrmLoader
	{
		private Uri mMainUri = null;
		private Class mMainClass = null;
		public HashMap<String, Uri> mColumnUriMap = new HashMap<String, Uri>();
		private String mSelection = null;
		private String[] mSelectionArgs = null;
		private String mOrder = null;
		
		public OrmLoader(Uri mainUri, Class mainClass)
		{
			mMainUri = mainUri;
			mMainClass = mainClass;
		}
		
		public ArrayList load()
		{
			return loadMainObject();
		}
		
		/**
		 * Runs the full query and keeps only the first object, so every matching row is still
		 * built; an empty result gives null.
		 */
		public Object loadFirst()
		{
			ArrayList<Object> list = loadMainObject();
			return list.size() > 0 ? list.get(0) : null;
		}
		
		/**
		 * selectionArgs fill the ? placeholders in selection in order, as ContentResolver.query
		 * does; returning this lets calls be chained.
		 */
		public OrmLoader setSelection(String selection, String[] selectionArgs)
		{
			mSelection = selection;
			mSelectionArgs = selectionArgs;
			
			return this;
		}
		
		public OrmLoader setOrder(String order)
		{
			mOrder = order;
			return this;
		}
		
		private ArrayList loadMainObject()
		{
			ArrayList<Object> objList = new ArrayList<Object>();
			ContentResolver cr = mContext.getContentResolver();
			// The projection comes from mMainClass's own declared fields, the same class
			// getOrmObject is asked to build below.
			String[] projection = createProjection(mMainClass);
			Cursor cur = cr.query(mMainUri, projection, mSelection, mSelectionArgs,
					mOrder);
			OrmCursor ormCur = new OrmCursor(cur);
			
			// The closed check comes first so a closed cursor is never moved; each row becomes one
			// new object, kept in the cursor's order.
			while (!ormCur.isClosed() && ormCur.moveToNext())
			{
				Object obj = ormCur.getOrmObject(mMainClass);
				
				objList.add(obj);
			}
			
			// The cursor is closed before returning, so callers receive only the built objects.
			ormCur.close();
			return objList;
		}
		
		/**
		 * Fields for which NameRule gives no column name are left out; each remaining column is
		 * qualified through NameRule with the table name, which is the class's simple name.
		 */
		private String[] createProjection(Class cls)
		{
			ArrayList<String> list = new ArrayList<String>();
			
			String tableName = cls.getSimpleName();
			Field[] fields = cls.getDeclaredFields();
			for (int i = 0; i < fields.length; ++i)
			{
				Field field = fields[i];
				String column = NameRule.createColumnName(field);
				if (null != column)
				{
					String projection = NameRule.createProjectionName(column,
							tableName);
					list.add(projection);
				}
			}
			
			String[] array = new String[list.size()];
			list.toArray(array);
			
			return array;
		}
	}
	
	public class OrmMainObjSaver
	{
		private Object mMainObj = null;
		
		public OrmMainObjSaver(Object mainObj)
		{
			mMainObj = mainObj;
		}
		
		/**
		 * Tries an update first when the id is not -1 and returns the object if any row changed;
		 * otherwise it inserts. For example, id 7 with no stored row: the update affects 0 rows,
		 * so the object is inserted and its id is replaced by the one the provider returns.
		 * Returns null when the insert fails or on any reflection error.
		 */
		public Object save()
		{
			Class mainClass = mMainObj.getClass();
			String mainTableName = mainClass.getSimpleName();
			ContentResolver cr = mContext.getContentResolver();
			
			try
			{
				Field idField = mainClass.getDeclaredField("id");
				idField.setAccessible(true);
				int id = idField.getInt(mMainObj);
				
				int effectValue = 0;
				
				if (-1 != id)
				{
					effectValue = cr.update(createUri(mainTableName, id),
							createContentValues(mMainObj), null, null);
					if (effectValue > 0)
					{
						return mMainObj;
					}
					
				}
				
				if (0 == effectValue)
				{
					Uri uri = createUri(mainTableName);
					ContentValues values = createContentValues(mMainObj);
					if (null == values)
					{
						return null;
					}
					// Removing the -1 _id entry leaves the key for the provider to assign instead
					// of storing -1 as a real key.
					if (values.getAsInteger("_id").equals(Integer.valueOf(-1)))
					{
						values.remove("_id");
					}
					Uri insertUri = cr.insert(uri, values);
					if (null == insertUri)
					{
						return null;
					}
					// The new id is the last path segment of the returned URI; it is narrowed to
					// int and written back so a later save of the same object takes the update
					// path.
					id = (int)ContentUris.parseId(insertUri);
					idField.set(mMainObj, id);
					return mMainObj;
				}
					
			}
			catch (NoSuchFieldException noFieldEx)
			{
				Log.d(TAG, "Can not save " + noFieldEx);
			}
			catch (IllegalArgumentException illegalArgEx)
			{
				Log.d(TAG, "Can not save " + illegalArgEx);
			}
			catch (IllegalAccessException illegalAccessEx)
			{
				Log.d(TAG, "Can not save " + illegalAccessEx);
			}
			
			return null;
		}
		
		/**
		 * Adds one entry per field that has a column name: base types are stored as their toString
		 * text, with null kept as null, and any other type as the referenced object's own id
		 * field. Any reflection failure, including a referenced class without an id field, makes
		 * the whole result null.
		 */
		private ContentValues createContentValues(Object obj)
		{
			ContentValues values = new ContentValues();
			
			try
			{
				Class cls = obj.getClass();
				Field[] fields = cls.getDeclaredFields();
				for (int i = 0; i < fields.length; ++i)
				{
					Field field = fields[i];
					
					String column = NameRule.createColumnName(field);
					if (null != column)
					{
						Class type = field.getType();
						field.setAccessible(true);
						Object value = field.get(obj);
						
						if (NameRule.sBaseType.contains(type.getName()))
						{
							values.put(
									column,
									null == value ? null : value
											.toString());
						}
						else
						{
							// referenced objects are stored by their id
							if (value == null)
								values.put(column, -1);
							else
							{
								Field cidField = type
										.getDeclaredField("id");
								cidField.setAccessible(true);
								int cidValue = cidField.getInt(value);
								
								values.put(column, cidValue);
							}
								
							
						}
						
					}
				}
			}
			catch (IllegalArgumentException illegalArgEx)
			{
				Log.e(TAG, "Can not create content values " + illegalArgEx);
				return null;
			}
			catch (IllegalAccessException illegalAccessEx)
			{
				Log.e(TAG, "Can not create content values " + illegalAccessEx);
				return null;
			}
			catch (NoSuchFieldException noFieldEx)
			{
				Log.e(TAG, "Can not create content values " + noFieldEx);
				return null;
			}
			
			return values;
			
		}
		
	}
	
	/**
	 * Removes every row of the class's table, since no selection is passed, and returns the count
	 * the provider reports.
	 */
	public class OrmMainTableDeleter
	{
		private Class mMainClass = null;
		
		public OrmMainTableDeleter(Class mainClass)
		{
			mMainClass = mainClass;
		}
		
		public int delete()
		{
			ContentResolver cr = mContext.getContentResolver();
			
			String tableName = mMainClass.getSimpleName();
			return cr.delete(createUri(tableName), null, null);
		}
	}
	
	public class OrmMainObjDeleter
	{
		private Object mMainObj = null;
		
		public OrmMainObjDeleter(Object mainObj)
		{
			mMainObj = mainObj;
		}
		
		/**
		 * Returns true only when the id is not -1 and the provider reports at least one deleted
		 * row; a missing or unreadable id field is logged and gives false. The object's id field
		 * is left as it was.
		 */
		public boolean delete()
		{
			Class mainClass = mMainObj.getClass();
			String mainTableName = mainClass.getSimpleName();
			ContentResolver cr = mContext.getContentResolver();
			
			try
			{
				Field idField = mainClass.getDeclaredField("id");
				idField.setAccessible(true);
				int id = idField.getInt(mMainObj);
				
				if (-1 != id)
				{
					int deleteCount = cr.delete(createUri(mainTableName, id), null, null);
					if (deleteCount > 0)
					{
						return true;
					}
					
				}
					
			}
			catch (NoSuchFieldException noFieldEx)
			{
				Log.d(TAG, "Can not delete " + noFieldEx);
			}
			catch (IllegalArgumentException illegalArgEx)
			{
				Log.d(TAG, "Can not delete " + illegalArgEx);
			}
			catch (IllegalAccessException illegalAccessEx)
			{
				Log.d(TAG, "Can not delete " + illegalAccessEx);
			}
			
			return false;
		}
	}
	
	public class OrmRelationTableDeleter
	{
		private Object mMainObj = null;
		private Class mSubClass = null;
		
		public OrmRelationTableDeleter(Object mainObj, Class subClass)
		{
			mMainObj = mainObj;
			mSubClass = subClass;
		}
		
		/**
		 * Removes all links from this object to mSubClass rows by deleting at the relation path
		 * for its id; returns the provider's count, or 0 when the id is -1 or cannot be read.
		 */
		public int delete()
		{
			Class mainClass = mMainObj.getClass();
			String mainTableName = mainClass.getSimpleName();
			String subTableName = mSubClass.getSimpleName();
			
			ContentResolver cr = mContext.getContentResolver();
			
			try
			{
				Field idField = mainClass.getDeclaredField("id");
				idField.setAccessible(true);
				int id = idField.getInt(mMainObj);
				
				if (-1 != id)
				{
					return cr.delete(createUri(mainTableName, subTableName, id),
							null, null);
				}
					
			}
			catch (NoSuchFieldException noFieldEx)
			{
				Log.d(TAG, "Can not delete " + noFieldEx);
			}
			catch (IllegalArgumentException illegalArgEx)
			{
				Log.d(TAG, "Can not delete " + illegalArgEx);
			}
			catch (IllegalAccessException illegalAccessEx)
			{
				Log.d(TAG, "Can not delete " + illegalAccessEx);
			}
			
			return 0;
			
		}
	}
	
	public class OrmRelationTableSaver
	{
		private Object mMainObj = null;
		private ArrayList mItemList = null;
		private Class mSubClass = null;
		
		public OrmRelationTableSaver(Object mainObj, ArrayList itemList,
				Class subClass)
		{
			mMainObj = mainObj;
			mItemList = itemList;
			mSubClass = subClass;
		}
		
		/**
		 * Makes the stored links match the list: existing links are deleted first, then one row is
		 * inserted per item whose id is not -1. Without the delete, saving the same list twice would
		 * duplicate links.
		 */
		public int save()
		{
			if (null == mItemList)
				return 0;
			
			// number of rows inserted so far, also returned on failure
			int count = 0;
			try
			{
				ContentResolver cr = mContext.getContentResolver();
				
				Class mainClazz = mMainObj.getClass();
				Field mainIdField = mainClazz.getDeclaredField("id");
				mainIdField.setAccessible(true);
				int mainObjId = mainIdField.getInt(mMainObj);
				
				String mainTableName = mainClazz.getSimpleName();
				String subTableName = mSubClass.getSimpleName();
				// The child id field is looked up before the -1 check below, so a child class
				// without one ends in the NoSuchFieldException branch and returns 0.
				Field subIdField = mSubClass.getDeclaredField("id");
				subIdField.setAccessible(true);
				
				// An unsaved main object has no links to replace, so nothing is deleted or
				// inserted.
				if (-1 == mainObjId)
					return 0;
				
				// delete
				cr.delete(createUri(mainTableName, subTableName, mainObjId), null, null);
				
				// insert
				Uri uri = createUri(mainTableName, subTableName, mainObjId);
				// One ContentValues is reused: each put overwrites the same key, so every insert
				// carries just the current child id in the foreign key column, while the main id
				// travels in the URI.
				ContentValues values = new ContentValues();
				String subIdInMainName = NameRule
						.createForeignKeyName(subTableName);
				for (int i = 0; i < mItemList.size(); ++i)
				{
					Object subObj = mItemList.get(i);

					int subId = subIdField.getInt(subObj);
					
					// Children with id -1 are skipped and do not add to the count; for three items
					// where one has id -1 and both inserts succeed, save returns 2.
					if (-1 != subId)
					{
						values.put(subIdInMainName, subId);
					}
					else
					{
						continue;
					}
					
					Uri insertUri =cr.insert(uri, values);	
					if (null != insertUri)
					{
						++count;
					}
					
				}
				
				return count;
			}
			catch (NoSuchFieldException noFieldEx)
			{
				Log.d(TAG, "Can not save object " + noFieldEx);
			}
			catch (IllegalArgumentException illegalArgEx)
			{
				Log.d(TAG, "Can not save object " + illegalArgEx);
			}
			catch (IllegalAccessException illegalAccessEx)
			{
				Log.d(TAG, "Can not save object " + illegalAccessEx);
			}
			
			return count;
		}
	}
	
	/**
	 * Drops the context reference; any helper run afterwards reaches mContext.getContentResolver
	 * and throws NullPointerException, so call this only after the last operation.
	 */
	public void destroy()
	{
		mContext = null;
	}
	
	private Uri createUri(String table)
	{
		String uriTmp = mUriPrefix;
		return Uri.withAppendedPath(Uri.parse(uriTmp), table);
	}
	
	/**
	 * Appends the id as a final segment: table Book and id 5 give the prefix followed by /Book/5.
	 */
	private Uri createUri(String table, int id)
	{
		String uriTmp = mUriPrefix;
		return ContentUris.withAppendedId(Uri.withAppendedPath(Uri.parse(uriTmp), table),
				id);
	}
	
	/**
	 * Builds prefix, mainTable, child and mainObjId as successive segments, the path shared by
	 * relation loads, saves and deletes.
	 */
	private Uri createUri(String mainTable, String child, int mainObjId)
	{
		String uriTmp = mUriPrefix;
		return ContentUris.withAppendedId(Uri.withAppendedPath(
				Uri.withAppendedPath(Uri.parse(uriTmp), mainTable), child), mainObjId);
	}
}
