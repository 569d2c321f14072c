/*
 * Produces CREATE TABLE statements for the classes in OrmConfig.sOrmClassList and for every class
 * reached from them. createSchemas works through a queue: each class becomes a table from its
 * declared fields, fields of other class types add the referenced class to the queue, and
 * ArrayList fields add a relation table and queue their element type. Tables are collected by name
 * in mSchemaMap and turned into statements at the end, and both collections are cleared at the
 * start of every call.
 */
package com.neusoft.bookengine.engine.orm;

import android.provider.BaseColumns;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TableBuilder
{
	// for table schema
	private static final String PARAM = "?";
	private static final String MARK_END = ");";
	private static final String MARK_START = "(";
	private static final String SEPARATOR_BLANK = " ";
	private static final String SEPARATOR_COMMA = ",";
	private static final String ACTION_CREATE_TABLE = "CREATE TABLE";
	
	// for column
	
	private static final String CONSTRAIN_PRIMARY_KEY = "PRIMARY KEY";
	private static final String CONSTRAIN_DEFAULT = "DEFAULT ?";
	private static final String CONSTRAIN_NOT_NULL = "NOT NULL";
	private static final String CONSTRAIN_UNIQUE = "UNIQUE";
	private static final String DEFAULT_FOREIGN_ID = "-1";
	private static final String TYPE_INTEGER = "INTEGER";
	private static final String TYPE_TEXT = "TEXT";
	/**
	 * Keyed by table name, so a class processed twice, or a relation built twice, keeps only its
	 * last TableInfo.
	 */
	private HashMap<String, TableInfo> mSchemaMap = new HashMap<String, TableInfo>();
	private ArrayList<Class> mClassList = new ArrayList<Class>();
	/**
	 * Java type names that have a direct column type; any other non-list type is treated as a
	 * reference to another table.
	 */
	private static final HashMap<String, String> mTypeMap = new HashMap<String, String>();
	
	
	// for java type
	private static final String LOCAL_TYPE_INT = "int";
	private static final String LOCAL_TYPE_LONG = "long";
	private static final String LOCAL_TYPE_STRING = "java.lang.String";
	private static final String LOCAL_TYPE_ARRAY_LIST = "java.util.ArrayList";
	static
	{
		mTypeMap.put(LOCAL_TYPE_INT, TYPE_INTEGER);
		mTypeMap.put(LOCAL_TYPE_LONG, TYPE_INTEGER);
		mTypeMap.put(LOCAL_TYPE_STRING, TYPE_TEXT);
	}
	
	public ArrayList<String> createSchemas()
	{
		mSchemaMap.clear();
		mClassList.clear();
		mClassList.addAll(OrmConfig.sOrmClassList);
		
		// Classes queued during createTable are appended to this list, so the loop ends only once
		// no new class is queued.
		while (mClassList.size() > 0)
		{
			Class cls = mClassList.remove(0);
			TableInfo info = createTable(cls);
			mSchemaMap.put(info.mName, info);
		}
		
		return getSchemaList();
	}
	
	/**
	 * Turns each declared field into at most one column: int and long give INTEGER, String gives
	 * TEXT, an ArrayList field gives no column but a separate relation table, and any other type
	 * gives an INTEGER foreign key column named through NameRule with a default of -1.
	 */
	private TableInfo createTable(Class cls)
	{
		String tableName = cls.getSimpleName();
		Field[] fields = cls.getDeclaredFields();
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		
		for (int i = 0; i < fields.length; ++i)
		{
			Field field = fields[i];
			
			Class type = field.getType();
			String localTypeName = type.getName();
			
			
			ColumnInfo columnInfo = null;
			
			if (LOCAL_TYPE_ARRAY_LIST.equals(localTypeName))
			{
				// a list field becomes a relation table to its element type
				Type paramType = field.getGenericType();
				ParameterizedType pt = (ParameterizedType)paramType;
				Type[] ptArgs = pt.getActualTypeArguments();
				Class cternalType = (Class)ptArgs[0];
				String innerTypeName = cternalType.getSimpleName();
				
				// The table is absent from mSchemaMap only on the first pass over this class, so
				// its dependencies are queued once; this ends a cycle such as A referencing B and
				// B referencing A: A queues B, B queues A, and the second pass over A queues
				// nothing.
				if (null == mSchemaMap.get(tableName))
				{
					mClassList.add(cternalType);
				}
				
				TableInfo relationInfo = createRelationTable(tableName, innerTypeName);
				mSchemaMap.put(relationInfo.mName, relationInfo);
			}
			else
			{
				String columnType = mTypeMap.get(localTypeName);
				if (null != columnType)
				{
					columnInfo = new ColumnInfo();
					columnInfo.mName = field.getName();
					columnInfo.mType = columnType;
				}
				else
				{
					columnInfo = createForeignKeyInfo(field.getName());
					if (null == mSchemaMap.get(tableName))
					{
						//TODO:  here we don't know the mOrder of table create statement.
						mClassList.add(type);
					}
						
				}
					
			}
			
			// only id can map to primary key
			if (null != columnInfo)
			{
				// A mapped field named id is replaced by the _id INTEGER PRIMARY KEY column, the
				// key Session reads back when saving.
				if ("id".equals(columnInfo.mName))
				{
					columnInfo = createPrimaryKeyInfo();
				}
				
				columns.add(columnInfo);
			}
			
		}
		
		TableInfo tableInfo = new TableInfo();
		tableInfo.mName= tableName;
		tableInfo.mColumnList = columns;
		return tableInfo;
	}
	
	private  ColumnInfo createPrimaryKeyInfo()
	{
		ArrayList<String> constrains = new ArrayList<String>();
		constrains.add(CONSTRAIN_PRIMARY_KEY);
		ColumnInfo columnInfo = new ColumnInfo();
		columnInfo.mName= BaseColumns._ID;
		columnInfo.mType = TYPE_INTEGER;
		columnInfo.mConstrains = constrains;
		
		return columnInfo;
	}
	
	/**
	 * A relation table has its own primary key plus one foreign key column per side; for Book
	 * listing Chapter it holds _id and the NameRule foreign key names for Book and Chapter, each
	 * defaulting to -1.
	 */
	private TableInfo createRelationTable(String mainTableName, String subTableName)
	{
		ArrayList<ColumnInfo> columnList = new ArrayList<ColumnInfo>();
		
		columnList.add(createPrimaryKeyInfo());
		columnList.add(createForeignKeyInfo(mainTableName));
		columnList.add(createForeignKeyInfo(subTableName));
		
		
		TableInfo tableInfo = new TableInfo();
		tableInfo.mName = NameRule.createRalationTableName(mainTableName, subTableName);
		tableInfo.mColumnList = columnList;
		return tableInfo;
	}
	
	private ColumnInfo createForeignKeyInfo(String tableNameForeign)
	{
		ArrayList<String> constrains = new ArrayList<String>();
		// DEFAULT ? becomes DEFAULT -1, the same value Session writes for a null reference.
		constrains.add(CONSTRAIN_DEFAULT.
				replace(PARAM, DEFAULT_FOREIGN_ID));
		
		ColumnInfo columnInfo = new ColumnInfo();
		columnInfo.mName = NameRule.createForeignKeyName(tableNameForeign);
		columnInfo.mType = TYPE_INTEGER;
		columnInfo.mConstrains = constrains;
		
		return columnInfo;
	}
	
	/**
	 * Statement order follows HashMap iteration, not the order in which classes were processed.
	 */
	private ArrayList<String> getSchemaList()
	{
		ArrayList<String> list = new ArrayList<String>();
		if (null == mSchemaMap)
			return list;
		
		Iterator iter = mSchemaMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry  = (Map.Entry)iter.next();
			TableInfo tableInfo =  (TableInfo) entry.getValue();
			list.add(tableInfo.createSchemaString());
		}
		
		
		return list;
	}
	
	static class TableInfo
	{
		public String mName = null;
		public ArrayList<ColumnInfo> mColumnList = null;
		
		private TableInfo()
		{
		}
		
		/**
		 * For a table Book with _id INTEGER PRIMARY KEY and a TEXT column title the result is
		 * CREATE TABLE Book(_id INTEGER PRIMARY KEY,title TEXT); constraints are joined with
		 * single blanks, and commas go only between columns with no blank after them.
		 */
		public String createSchemaString()
		{
			String strTable = ACTION_CREATE_TABLE + SEPARATOR_BLANK + mName
					+ MARK_START;
			for (int i = 0; i < mColumnList.size(); ++i)
			{
				ColumnInfo columnInfo = mColumnList.get(i);
				
				String strColumn = columnInfo.mName + SEPARATOR_BLANK
						+ columnInfo.mType;
				ArrayList<String> constrains = columnInfo.mConstrains;
				if (null != constrains)
				{
					for (int j = 0; j < constrains.size(); ++j)
					{
						String conTmp = constrains.get(j);
						strColumn += (SEPARATOR_BLANK + conTmp);
					}
				}
				
				strTable += strColumn;
				
				if (i != mColumnList.size() -1)
					strTable += SEPARATOR_COMMA;
			}
			strTable += MARK_END;
			
			
			return strTable;
		}
	}
	
	static class ColumnInfo
	{
		public String mName = null;
		public String mType = null;
		public ArrayList<String> mConstrains = null;
		
		private ColumnInfo()
		{
		}
	}
	
	
	/**
	 * Prints each generated statement on its own line.
	 */
	public static void main(String[] args)
	{
		TableBuilder builder = new TableBuilder();
		ArrayList<String> schemaList = builder.createSchemas();
		for (int i = 0; i < schemaList.size(); ++i)
		{
			String script = schemaList.get(i);
			System.out.println(script);
		}
		
	}
}
