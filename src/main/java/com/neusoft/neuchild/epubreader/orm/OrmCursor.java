/*
 * Builds one ORM object from the current cursor row by reflection. Each declared field gets its
 * column name from NameRule. int, String and long fields are read with the matching Cursor getter,
 * list fields are skipped, and any other field type is treated as a foreign key, filled with a
 * stub object that holds only its id.
 */
package com.neusoft.neuchild.epubreader.orm;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class OrmCursor extends CursorWrapper
{

    private static final String TAG = "OrmCursor";

    /**
     * Maps a field type name to the Cursor method that reads it. Types missing here are handled as
     * foreign keys.
     */
    private static final HashMap<String, String> sGetterMap = new HashMap<String, String>();
    static
    {
        sGetterMap.put(int.class.getName(), "getInt");
        sGetterMap.put(String.class.getName(), "getString");
        sGetterMap.put(long.class.getName(), "getLong");
    }

    public OrmCursor(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * create orm object from a query result
     *
     * @param clazz class type of orm object
     * @return orm object, or null if it could not be created
     */
    public Object getOrmObject(Class clazz)
    {
        Object result = null;
        Field[] fields = clazz.getDeclaredFields();
        String columnName;

        try
        {
            Object ormObject = clazz.newInstance();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];

                // Private fields need to be made accessible before they can be set.
                field.setAccessible(true);
                Class fieldType = field.getType();
                // get column name
                columnName = NameRule.createColumnName(field);

                if (null != columnName)
                {
                    String getterName = sGetterMap.get(fieldType.getName());
                    if (null != getterName) {
                        // Looks up and calls the getter by name, for example getInt for an int
                        // field "id" read from column "_id".
                        field.set(ormObject, Cursor.class.getDeclaredMethod(getterName, int.class).invoke(getWrappedCursor(), getWrappedCursor().getColumnIndex(columnName)));
                    } else {
                        // A field named book reads an int from column "book_id". The value -1 is
                        // taken as no reference and leaves the field null.
                        int id = getWrappedCursor().getInt(getWrappedCursor().getColumnIndex(columnName));
                        if (id != -1) {
                            Object foreignObject = fieldType.newInstance();
                            Field fieldId = fieldType.getDeclaredField("id");
                            fieldId.setAccessible(true);
                            fieldId.set(foreignObject, id);
                            field.set(ormObject, foreignObject);
                        }
                    }

                }
            }
            return ormObject;
        }
        catch (InstantiationException e)
        {
            Log.e(TAG, "Can not create orm object with InstantiationException.");
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "Can not create orm object with IllegalAccessException.");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, ""+e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, ""+e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, ""+e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.e(TAG, ""+e.getMessage());
        }
        // Reached only after one of the caught reflection errors, so the caller gets null instead
        // of a partly filled object.
        return result;
    }

}
