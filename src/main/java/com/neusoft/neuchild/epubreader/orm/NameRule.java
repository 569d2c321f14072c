package com.neusoft.neuchild.epubreader.orm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public class NameRule
{
    public static final String COLUMN_PRIMARY_KEY = "_id";
    public static final String FIELD_PRIMARY_KEY = "id";
    private static final String KEY_WORD_AS = " as ";
    private static final String SEPARATOR_UNDER_LINE = "_";
    private static final String SEPARATOR_DOT = ".";
    private static final String SEPARATOR_BLANK = " ";

    /**
     * Types stored directly in their own column. These keys must match OrmCursor's getter map, or
     * such a field is read as a foreign key.
     */
    public static final HashSet<String> sBaseType = new HashSet<String>();

    static
    {
        sBaseType.add(int.class.getName());
        sBaseType.add(long.class.getName());
        sBaseType.add(String.class.getName());
    }

    /**
     * create foreign key for a obj
     * 
     * @param columnName foreign column name
     * @return foreign key
     */
    public static String createForeignKeyName(String columnName)
    {
        return columnName + COLUMN_PRIMARY_KEY;
    }

    /**
     * create 'one to many' table name
     * 
     * @param left main table
     * @param right sub table
     * @return table name
     */
    public static String createRalationTableName(String left, String right)
    {
        return left + SEPARATOR_UNDER_LINE + right;
    }

    /**
     * create a projection like "table.column as column"
     * 
     * @param columnName list field name and sub-table column name
     * @param tableName sub-table
     * @return projection name
     */
    public static String createProjectionName(String columnName, String tableName)
    {
        // For example, ("title", "book") gives "book.title as title".
        return tableName + SEPARATOR_DOT + columnName + KEY_WORD_AS + columnName;
    }

    /**
     * create orm object's column name
     * 
     * @param field orm object's field
     * @return column name, or null if the field is a list
     */
    public static String createColumnName(Field field)
    {
        // This holds the field's type name; the field's own name is the starting column name.
        String fieldName = field.getType().getName();
        String columnName = field.getName();

        if (sBaseType.contains(fieldName))
        {
            if (FIELD_PRIMARY_KEY.equals(columnName))
            {
                columnName = COLUMN_PRIMARY_KEY;
            }
        }
        else if (ArrayList.class.getName().equals(fieldName))
        {
            // Only a field declared exactly as ArrayList gets no column. Every other non-base type
            // becomes a foreign key.
            columnName = null;
        }
        else
        {
            // For example, a field "book" becomes the column "book_id".
            columnName = createForeignKeyName(columnName);
        }

        return columnName;
    }

}
