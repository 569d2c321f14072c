/*
 * Builds CREATE TABLE statements by reflecting over the classes in OrmConfig.sOrmClassList.
 * createSchemas drains a work queue (mClassList) one class at a time. For each class, createTable
 * turns its declared fields into columns: int and long become INTEGER, String becomes TEXT, any
 * other type becomes a foreign-key column, and an ArrayList field becomes a separate relation
 * table. createTable can append newly referenced classes to that same queue. Tables are collected
 * in mSchemaMap by name, and getSchemaList renders each one through TableInfo.createSchemaString.
 */
package com.neusoft.neuchild.epubreader.orm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TableBuilder {

	/** 本地变量类型 - ArrayList. */
	private static final String LOCAL_TYPE_ARRAY_LIST = "java.util.ArrayList";

	/** 本地变量类型 - int. */
	private static final String LOCAL_TYPE_INT = "int";

	/** 本地变量类型 - long. */
	private static final String LOCAL_TYPE_LONG = "long";
	
	/** 本地变量类型 - string. */
	private static final String LOCAL_TYPE_STRING = "java.lang.String";

	/** sql关键字 - 创建表. */
	private static final String ACTION_CREATE_TABLE = "CREATE TABLE";

	/** sql限定符 - 非空. */
	private static final String CONSTRAIN_NOT_NULL = "NOT NULL";

	/** sql限定符 - 唯一. */
	private static final String CONSTRAIN_UNIQUE = "UNIQUE";

	/** sql限定符 - 默认值. */
	private static final String CONSTRAIN_DEFAULT = "DEFAULT ?";

	/** sql限定符 - 主键. */
	private static final String CONSTRAIN_PRIMARY_KEY = "PRIMARY KEY";

	/** sql数据类型 - 整形. */
	private static final String TYPE_INTEGER = "INTEGER";

	/** sql数据类型 - 文本类型. */
	private static final String TYPE_TEXT = "TEXT";

	/** 分隔符 - 逗号. */
	private static final String SEPARATOR_COMMA = ",";

	/** 分隔符 - 空格. */
	private static final String SEPARATOR_BLANK = " ";

	/** 语句开始符. */
	private static final String MARK_START = "(";

	/** 语句结束符. */
	private static final String MARK_END = ");";

	/** 参数占位符. */
	private static final String PARAM = "?";

	/** 默认外键值. */
	private static final String DEFAULT_FOREIGN_ID = "-1";

	/** 类型-sql类型 映射. */
	private static final HashMap<String, String> mTypeMap = new HashMap<String, String>();
	
	static {
		// Keys are Class.getName() values, so primitives appear as "int" and "long". Types such as
		// boolean, double or Integer are not in this map and fall through to the foreign-key
		// branch.
		mTypeMap.put(LOCAL_TYPE_INT, TYPE_INTEGER);
		mTypeMap.put(LOCAL_TYPE_LONG, TYPE_INTEGER);
		mTypeMap.put(LOCAL_TYPE_STRING, TYPE_TEXT);
	}
	
	/** schema表. */
	private HashMap<String, TableInfo> mSchemaMap = new HashMap<String, TableInfo>();
	
	/** orm类型列表. */
	private ArrayList<Class> mClassList = new ArrayList<Class>();

	/**
	 * 描述.
	 * <p>建表SQL</p>
	 * @return 建表SQL列表
	 * 
	 */
	public ArrayList<String> createSchemas() {
		// Both collections are instance state, so clearing them lets a builder be reused for
		// another full pass without leftover tables.
		mSchemaMap.clear();
		mClassList.clear();
		mClassList.addAll(OrmConfig.sOrmClassList);
		// The queue can grow while it is being drained, because createTable appends classes that
		// the current class refers to.
		while (mClassList.size() > 0) {
			Class type = mClassList.remove(0);
			TableInfo info = createTable(type);
			// A table whose name is already in the map replaces the earlier entry.
			mSchemaMap.put(info.mName, info);
		}
		return getSchemaList();
	}

	/**
	 * 描述.
	 * <p>建表</p>
	 * @param type 类型
	 * @return schema表信息
	 * 
	 */
	private TableInfo createTable(Class type) {
		// The table name is the simple class name, so two classes with the same simple name in
		// different packages map to one table.
		String tableName = type.getSimpleName();
		Field[] fields = type.getDeclaredFields();
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			Class fieldClass = field.getType();
			String fileType = fieldClass.getName();
			ColumnInfo columnInfo = null;
			// An ArrayList field produces no column of its own. Its element type is queued unless it
			// is already built or queued, and a relation table is added instead. The field must be declared with a class type
			// argument, such as ArrayList<Chapter>, or the casts below throw.
			if (LOCAL_TYPE_ARRAY_LIST.equals(fileType)) {
				ParameterizedType t = (ParameterizedType) field.getGenericType();
				Class rt = (Class) t.getActualTypeArguments()[0];
				// Skipping rt == type keeps a self-referencing list from queueing its own class
				// again.
				if (rt != type && mSchemaMap.get(rt.getSimpleName()) == null && !mClassList.contains(rt)) {
					mClassList.add(rt);
				}
				// One relation table is added per ArrayList field, named by NameRule from the
				// owner and element simple names.
				TableInfo info = createRelationTable(tableName, rt.getSimpleName());
				mSchemaMap.put(info.mName, info);
			} else {
				// For example, a field of type java.lang.Integer gets null here and becomes a
				// foreign-key column rather than an INTEGER column.
				String columnType = mTypeMap.get(fileType);
				if (columnType == null) {
					columnInfo = createForeignKeyInfo(field.getName());
					if (mSchemaMap.get(tableName) == null) {
						mClassList.add(fieldClass);
					}
				} else {
					columnInfo = new ColumnInfo();
					columnInfo.mName = field.getName();
					columnInfo.mType = columnType;
				}
			}
			if (columnInfo != null) {
				// The column name is checked after mapping. A plain "id" field is replaced by "_id
				// INTEGER PRIMARY KEY", whatever its Java type.
				if ("id".equals(columnInfo.mName)) {
					columnInfo = createPrimaryKeyInfo();
				}
				columns.add(columnInfo);
			}
		}
		TableInfo info = new TableInfo();
		info.mName = tableName;
		info.mColumnList = columns;
		return info;
	}

	/**
	 * 描述.
	 * <p>创建主键</p>
	 * @return 主键信息
	 * 
	 */
	private ColumnInfo createPrimaryKeyInfo() {
		// Only PRIMARY KEY is added; no NOT NULL or UNIQUE constraint is attached.
		ArrayList<String> constrains = new ArrayList<String>();
		constrains.add(CONSTRAIN_PRIMARY_KEY);
		ColumnInfo column = new ColumnInfo();
		column.mName = "_id";
		column.mType = TYPE_INTEGER;
		column.mConstrains = constrains;
		return column;
	}

	/**
	 * 描述.
	 * <p>创建关联表</p>
	 * @param tableName1 表名1
	 * @param tableName2 表名2
	 * @return 创建关联表
	 * 
	 */
	private TableInfo createRelationTable(String tableName1, String tableName2) {
		// Column order is fixed: _id first, then the key to the owning table, then the key to the
		// element table.
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		ColumnInfo column1 = createPrimaryKeyInfo();
		columns.add(column1);
		ColumnInfo column2 = createForeignKeyInfo(tableName1);
		columns.add(column2);
		ColumnInfo column3 = createForeignKeyInfo(tableName2);
		columns.add(column3);
		String name = NameRule.createRalationTableName(tableName1, tableName2);
		TableInfo table = new TableInfo();
		table.mName = name;
		table.mColumnList = columns;
		return table;
	}

	/**
	 * 描述.
	 * <p>创建外键字段</p>
	 * @param name 字段名称
	 * @return 外键字段
	 * 
	 */
	private ColumnInfo createForeignKeyInfo(String name) {
		ArrayList<String> constrains = new ArrayList<String>();
		// "DEFAULT ?" becomes "DEFAULT -1", so an unset reference is stored as -1.
		constrains.add(CONSTRAIN_DEFAULT.replace(PARAM, DEFAULT_FOREIGN_ID));
		ColumnInfo column = new ColumnInfo();
		column.mName = NameRule.createForeignKeyName(name);
		column.mType = TYPE_INTEGER;
		column.mConstrains = constrains;
		return column;
	}
	
	/**
	 * 描述.
	 * <p>获取sql列表</p>
	 * @return sql列表
	 * 
	 */
	private ArrayList<String> getSchemaList() {
		ArrayList<String> schemaList = new ArrayList<String>();
		if (mSchemaMap != null) {
			// HashMap iteration order is unspecified, so the returned statements follow neither
			// queue order nor dependency order.
			for (Map.Entry<String, TableInfo> entry : mSchemaMap.entrySet()) {
				String schema = entry.getValue().createSchemaString();
				schemaList.add(schema);
			}
		}
		return schemaList;
	}

	static class ColumnInfo {

		/** 名称. */
		public String mName = null;

		/** 类型. */
		public String mType = null;

		/** 限定符. */
		public ArrayList<String> mConstrains = null;

		private ColumnInfo() {
		}

	}

	static class TableInfo {

		/** 表名. */
		public String mName = null;

		/** 字段列表. */
		public ArrayList<ColumnInfo> mColumnList = null;

		private TableInfo() {
		}

		/**
		 * 描述.
		 * <p>数据库语句</p>
		 * @return 语句
		 * 
		 */
		public String createSchemaString() {
			// Example: table Book with columns name TEXT and _id INTEGER PRIMARY KEY gives "CREATE
			// TABLE Book(name TEXT,_id INTEGER PRIMARY KEY);". There is no space before "(", and
			// columns follow getDeclaredFields order, which Java does not specify.
			String schema = ACTION_CREATE_TABLE;
			schema += SEPARATOR_BLANK;
			schema += mName;
			schema += MARK_START;

			for (int i = 0; i < mColumnList.size(); i++) {
				ColumnInfo info = mColumnList.get(i);
				String column = "";
				column += info.mName;
				column += SEPARATOR_BLANK;
				column += info.mType;
				ArrayList<String> constrains = info.mConstrains;
				if (constrains != null) {
					for (int j = 0; j < constrains.size(); j++) {
						String constrain = constrains.get(j);
						column += SEPARATOR_BLANK;
						column += constrain;
					}
				}
				schema += column;
				// Commas go only between columns. An empty column list yields "CREATE TABLE
				// Name();".
				if (i != mColumnList.size() - 1) {
					schema += SEPARATOR_COMMA;
				}
			}
			schema += MARK_END;
			return schema;
		}

	}
	
	/**
	 * Prints every generated statement to standard output, one per line.
	 */
	public static void main(String[] args) {
		ArrayList<String> schemas = new TableBuilder().createSchemas();
		for (int i = 0; i < schemas.size(); i++) {
			String schema = schemas.get(i);
			System.out.println(schema);
		}
	}

}
