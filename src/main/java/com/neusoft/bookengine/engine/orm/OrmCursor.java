/*
 * Builds an object of a given class from the wrapped cursor's current row by reflection. Each
 * declared field that NameRule gives a column name for is filled in one of two ways. Fields of
 * type int, String or long use the matching Cursor getter. A field of any other type gets a new
 * object of that type whose "id" field holds the column's int value. Any caught reflection error
 * is logged and makes the call return null.
 */
package com.neusoft.bookengine.engine.orm;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OrmCursor extends CursorWrapper {

	/**
	 * Keyed by type name so that primitive int and long and String map to the Cursor method names
	 * called by reflection; a type missing here takes the navigation branch.
	 */
	private final static HashMap<String, String> sGetterMap;
	private final static String TAG = "OrmCursor";

	static {
		sGetterMap = new HashMap<String, String>();
		sGetterMap.put(int.class.getName(), "getInt");
		sGetterMap.put(String.class.getName(), "getString");
		sGetterMap.put(long.class.getName(), "getLong");
	}

	public OrmCursor(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Reads whatever row mCursor is on, so the caller must position it first; cls needs an
	 * accessible no-argument constructor or InstantiationException/IllegalAccessException turns
	 * the result into null.
	 */
	public Object getOrmObject(Class cls) {
		String className = cls.getSimpleName();
		Field[] fields = cls.getDeclaredFields();
		Object orm = null;
		
		try {
			orm = cls.newInstance();
			for (int i=0; i<fields.length; i++) {
				Field field = fields[i];
				field.setAccessible(true);
				Class fieldCls = field.getType();
				String columnName = NameRule.createColumnName(field);
				
				// Fields without a column name are skipped and keep the value the constructor gave
				// them.
				if (columnName == null) {
					continue;
				}
				
				String getterName = sGetterMap.get(fieldCls.getName());

				// Fundamental type.
				if (getterName != null) {
					Method getter = Cursor.class.getDeclaredMethod(getterName, int.class);
					field.set(orm, getter.invoke(mCursor, mCursor.getColumnIndex(columnName)));

				// Navigation type.
				} else {
					int navigationIndex = -1;
					// The column holds the linked row's id; for a value of 7 a new object of the
					// field's type is made with id set to 7, while -1 leaves the field untouched.
					navigationIndex = mCursor.getInt(mCursor.getColumnIndex(columnName));
					if (navigationIndex != -1) {
						Object navigationObj = fieldCls.newInstance();
						// The navigation type must declare its own field named "id"; if it does
						// not, NoSuchFieldException aborts the whole object, not just this field.
						Field navigationField = fieldCls.getDeclaredField("id");
						navigationField.setAccessible(true);
						navigationField.set(navigationObj, navigationIndex);
						
						field.set(orm, navigationObj);
					}
				}
			}

			return orm;
		} catch (InstantiationException e) {
			Log.e(TAG, "Can not create orm object with InstantiationException.");
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Can not create orm object with IllegalAccessException.");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (InvocationTargetException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.e(TAG, "" + e.getMessage());
		} 

		return null;
	}
}
