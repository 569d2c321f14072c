/*
 * Maps plain Java objects to rows in the provider's tables by reflection: the simple class name is
 * the table, a declared int field named id holds the row id, and -1 in that field marks an object
 * not yet stored. Session builds content URIs of the forms table, table/id and main/sub/id under
 * the same authority as OrmProvider, and its inner helpers send them through the context's
 * ContentResolver. A caller gets a helper from a prepareLoad, prepareSave or prepareDelete method,
 * optionally configures it, then calls load, save or delete. The helpers reach the resolver
 * through the session's context, so they work only until destroy clears it.
 */
package com.neusoft.neuchild.epubreader.orm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.neusoft.neuchild.epubreader.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Session {

    private static final String TAG = "Session";
    private String mUriPrefix = null;
    private Context mContext = null;
    /**
     * 构造函数
     * @param context 应用的上下文
     */
    public Session(Context context) {
        mContext = context;
        mUriPrefix = "content://" + Utils.getAppPackage(context) + OrmProvider.AUTHORITIES;
    }

    /**
     * 准备查找数据库
     * @param obj 实体对象
     * @return 加载器，失败时为 null
     */
    public OrmLoader prepareLoad(Object obj) {
        Class clz = obj.getClass();
        OrmLoader loader = null;
        try {
            // Loads the single row whose _id equals obj's id field, so a Book with id 4 queries
            // Book/4; the result is null when the class lacks a readable int id field.
            Field id = clz.getDeclaredField("id");
            id.setAccessible(true);
            Uri uri = createUri(clz.getSimpleName(), id.getInt(obj));
            loader = new OrmLoader(uri, clz);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Obj has no id field.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Can not get id.");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Can not get id with secure problem.");
        }
        return loader;
    }
    
    /**
     * Loads the subClz objects linked to obj through the relation table, using a main/sub/id URI
     * such as Book/Chapter/4; the loader builds subClz instances, not instances of obj's class.
     */
    public OrmLoader prepareLoad(Object obj, Class subClz) {
        Class clz = obj.getClass();
        OrmLoader loader = null;
        try {
            String mainName = clz.getSimpleName();
            String l2tableName = subClz.getSimpleName();
            
            Field id = clz.getDeclaredField("id");
            id.setAccessible(true);
            Uri uri = createUri(mainName, l2tableName, id.getInt(obj));
            loader = new OrmLoader(uri, subClz);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Obj has no id field.");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Can not get id.");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Can not get id with secure problem.");
        }
        return loader;
    }
    
    /**
     * Loads every row of the class's table unless a selection is set on the returned loader.
     */
    public OrmLoader prepareLoad(Class clz) {
        OrmLoader loader = null;
        Uri uri = createUri(clz.getSimpleName());
        loader = new OrmLoader(uri, clz);
        return loader;
    }

    /**
     * 准备将对象持久化到数据库中
     * @param obj 持久化实体对象
     * @return 管理持久化的对象
     */
    public OrmMainObjSaver prepareSave(Object obj) {
        return new OrmMainObjSaver(obj);
    }
    
    public OrmRelationTableSaver prepareSave(Object obj, ArrayList items, Class l2tableClz) {
        return new OrmRelationTableSaver(obj, items, l2tableClz);
    }
    
    public OrmMainTableDeleter prepareDelete(Class mainObClz) {
        return new OrmMainTableDeleter(mainObClz);
    }
    
    public OrmMainObjDeleter prepareDelete(Object obj) {
        return new OrmMainObjDeleter(obj);
    }
    
    public OrmRelationTableDeleter prepareDelete(Object obj, Class l2TableClz) {
        return new OrmRelationTableDeleter(obj, l2TableClz);
    }
    
    /**
     * Every inner helper reads mContext, so a helper from this session must not be used after this
     * runs.
     */
    public void destroy() {
        mContext = null;
    }
    
    private Uri createUri(String mainTable) {
        return Uri.withAppendedPath(Uri.parse(mUriPrefix), mainTable);
    }
    
    /**
     * Appends the id as the last segment: Book with 4 gives .../Book/4.
     */
    private Uri createUri(String mainTable, int mainObjId) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(Uri.parse(mUriPrefix), mainTable), mainObjId);
    }
    
    /**
     * The main id goes last, after both table names, because OrmProvider reads the id from the
     * last segment: .../Book/Chapter/4.
     */
    private Uri createUri(String mainTable, String subTable, int mainObjId) {
        return ContentUris.withAppendedId(Uri.withAppendedPath(
                Uri.withAppendedPath(Uri.parse(mUriPrefix), mainTable), subTable), mainObjId);
    }
    
    
    /**
     * ORM对象持久化类
     */
    public class OrmMainObjSaver {
        private Object mMainObj = null;
        public OrmMainObjSaver(Object mainObj) {
            mMainObj = mainObj;
        }
        
        /**
         * 持久化保存对象
         * @return 持久化后返回的对象
         */
        public Object save() {
            // Updates when the id is set and inserts when it is -1 or when the update touched no
            // row, then writes the new row id back into the object; returns the object on success
            // and null otherwise.
            Object saveObj = null;
            Class mainClz = mMainObj.getClass();
            String mainTableName = mainClz.getSimpleName();
            
            ContentResolver resolver = mContext.getContentResolver();
            
            try {
                // 更新操作
                Field idField = mainClz.getDeclaredField("id");
                idField.setAccessible(true);
                int mainObjId = idField.getInt(mMainObj);
                int updateCount = 0;
                // An id of -1 means the object was never stored, so the update is skipped.
                if (mainObjId != -1) {
                    Uri uri = createUri(mainTableName, mainObjId);
                    updateCount = resolver.update(uri, createContentValues(mMainObj), null, null);
                    // A stored id whose row no longer exists updates nothing and falls through to
                    // the insert below, which then keeps that id as _id.
                    if (updateCount > 0) {
                        saveObj = mMainObj;
                    }
                }
                if (updateCount == 0) {
                    Uri uri = createUri(mainTableName);
                    ContentValues value = createContentValues(mMainObj);
                    if (value == null) {
                        return null;
                    }
                    // Removing _id when it is -1 keeps -1 from being written as the row id.
                    if (value.getAsInteger("_id").equals(-1)) {
                        value.remove("_id");
                    }
                    // OrmProvider returns null when SQLite rejects the row, and save then returns
                    // null.
                    Uri mainUri = resolver.insert(uri, value);
                    if (mainUri == null) {
                        return null;
                    }
                    // The id parsed from the returned URI (Book/9 gives 9) is set on the object,
                    // so later saves update that row.
                    mainObjId = (int) ContentUris.parseId(mainUri);
                    idField.set(mMainObj, mainObjId);
                    saveObj = mMainObj;
                }
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "Can not save " + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Can not save " + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Can not save " + e);
            }
            return saveObj;
        }
        
        /**
         * Produces one value for each field that NameRule.createColumnName names and leaves out
         * fields it returns null for; if any reflective read fails the result is null.
         */
        private ContentValues createContentValues(Object obj) {
            ContentValues value = new ContentValues();
            try {
                Class clz = obj.getClass();
                
                //获取该类的所有成员
                Field[] fields = clz.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    String columnName = NameRule.createColumnName(f);
                    if (columnName != null) {
                        Class fType = f.getType();
                        f.setAccessible(true);
                        Object fv = f.get(obj);
                        // Types listed in NameRule.sBaseType are stored as their toString text, or
                        // null when unset; an int 5 becomes the string 5.
                        if (NameRule.sBaseType.contains(fType.getName())) {                            
                            value.put(columnName, fv == null ? null : fv.toString());
                        } else {
                            // Any other field is treated as a reference to another entity and
                            // stored as that object's id, or -1 when the field is null; the
                            // field's declared type must itself declare an id field.
                            int id = -1;
                            //通常来说  成员必然是obj类，不会出现String等类型，就不再调用判断方法
                            if (fv != null) {
                                Field idF = fType.getDeclaredField("id");
                                idF.setAccessible(true);
                                id = idF.getInt(fv);
                            }
                            value.put(columnName, id);
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Can not create content values " + e);
                value = null;
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Can not create content values " + e);
                value = null;
            } catch (NoSuchFieldException e) {
                Log.e(TAG, "Can not create content values " + e);
                value = null;
            }
            return value;
        }
    }
    
    /**
     * ORM删除实体对象
     */
    public class OrmMainObjDeleter {
        private Object mMainObj = null;
        
        public OrmMainObjDeleter(Object mainObj) {
            mMainObj = mainObj;
        }
        /**
         * Deletes the one row matching the object's id through a table/id URI; an id of -1 or a
         * reflection error deletes nothing and returns false, and the object's id field is left
         * unchanged.
         */
        public boolean delete() {
            Class mainObjClz = mMainObj.getClass();
            String l1tableName = mainObjClz.getSimpleName();
            ContentResolver resolver = mContext.getContentResolver();
            int deleteCount = 0;
            try {
                Field id;
                id = mainObjClz.getDeclaredField("id");
                id.setAccessible(true);
                int idValue = id.getInt(mMainObj);
                if (idValue != -1) {
                    deleteCount = resolver.delete(createUri(l1tableName, idValue), null, null);
                }
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "Can not delete " + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Can not delete " + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Can not delete " + e);
            }
            return deleteCount > 0;
        }
    }
    
    /**
     *  ORM 加载实体对象类
     */
    public class OrmLoader {

        private Uri mMainUri = null;
        private Class mMainClass = null;
        
        
        public HashMap<String, Uri> mColumnUriMap = new HashMap<String, Uri>();
   
        /**
         * These three values are passed unchanged to the provider query; null means no extra
         * filter or order.
         */
        private String mSelection = null;
        private String[] mSelectionArgs = null;
        private String mOrder = null;
        
        /**
         * 构造函数
         * @param mainUri 主要操作的URI
         * @param mainClass 主要操作的类
         */
        public OrmLoader(Uri mainUri, Class mainClass) {
            mMainUri = mainUri;
            mMainClass = mainClass;
        }
        
        /**
         * 加载符合条件的数据
         * @return 符合传入参数的实体对象
         */
        public ArrayList load() {
            return loadMainObject();
        }
        
        /**
         * @return 符合条件的第一条数据，没有时为 null
         */
        public Object loadFirst() {
            // Loads every matching row and keeps only the first, so setOrder decides which row
            // that is.
            ArrayList result = loadMainObject();
            if (result.size() > 0) {
                return result.get(0);
            }
            return null;
        }
        
        /**
         * 按照条件置EQL条件
         * @param where 例如ID = ?
         * @param selectionArgs 例如 new String[] {"1", "2"}
         * @return 加载类
         */
        public OrmLoader setSelection(String where, String[] selectionArgs) {
            // Returns this so calls can chain before load or loadFirst.
            mSelection = where;
            mSelectionArgs = selectionArgs;
            return this;
        }

        /**
         * 设置排序条件
         */
        public OrmLoader setOrder(String order) {
            mOrder = order;
            return this;
        }
        
        
        /**
         * Queries with a projection built from mMainClass and turns each row into an instance
         * through OrmCursor.getOrmObject; the returned list is always new and is empty when no row
         * matches.
         */
        private ArrayList loadMainObject() {
            ArrayList result = new ArrayList();
            ContentResolver resolver = mContext.getContentResolver();
            String[] projection = createProjection(mMainClass);
            Cursor cursor = resolver.query(mMainUri, projection, mSelection, mSelectionArgs, mOrder);
            OrmCursor ormCursor = new OrmCursor(cursor);
            // The loop stops at the last row or as soon as the wrapped cursor reports itself
            // closed.
            while (!ormCursor.isClosed() && ormCursor.moveToNext()) {
                result.add(ormCursor.getOrmObject(mMainClass));
            }
            // The cursor is closed right after reading, so each object must be fully built inside
            // the loop.
            ormCursor.close();
            return result;
        }
        
        /**
         * Lists a column for each field NameRule names, each passed with the class's simple name
         * to NameRule.createProjectionName; for main/sub/id URIs this class is the sub class,
         * whose table is one of the two tables in the join.
         */
        private String[] createProjection(Class clz) {
            ArrayList result = new ArrayList();
            String tableName = clz.getSimpleName();
            Field[] fields = clz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                String columnNmae = NameRule.createColumnName(fields[i]);
                if (columnNmae != null) {
                    result.add(NameRule.createProjectionName(columnNmae, tableName));
                }
            }
            String[] projection = new String[result.size()];
            result.toArray(projection);
            return projection;
        }
        
    }
    
    /**
     * ORM 数据表持久化管理器
     */
    public class OrmRelationTableSaver {
        private Object mMainObj = null;
        private ArrayList mItemList = null;
        private Class mSubClass;
        
        /**
         * 构造函数
         * @param mainObj 操作的对象
         * @param items 明细实体对象
         * @param subClz 关系表 对象的对应类
         */
        public OrmRelationTableSaver(Object mainObj, ArrayList items, Class subClz) {
            mMainObj = mainObj;
            mItemList = items;
            mSubClass = subClz;
        }
        
        /**
         * 保存数据到数据库
         * @return 保存的信息条目数量
         */
        public int save() {
            // A null list saves nothing; an empty list still clears the existing links below.
            if (mItemList == null) {
                return 0;
            }
            int counts = 0;
            try {
                ContentResolver resolver = mContext.getContentResolver();
                Class mainClz = mMainObj.getClass();
                Field idField = mainClz.getDeclaredField("id");
                idField.setAccessible(true);
                int idValue = idField.getInt(mMainObj);
                
                String mainTableName = mainClz.getSimpleName();
                
                Class subClass = mSubClass;
                Field subIdField = subClass.getDeclaredField("id");
                subIdField.setAccessible(true);
                String subTableName = subClass.getSimpleName();
                
                // For an unsaved main object (id -1), nothing is deleted or inserted and 0 is
                // returned.
                if (idValue != -1) {
                    //先删除在这个类（表）中的所有明细信息
                    resolver.delete(createUri(mainTableName, subTableName, idValue), null, null);
                    Uri uri = createUri(mainTableName, subTableName, idValue);
                    //插入新的明细信息列表
                    ContentValues values = new ContentValues();
                    // Each row here carries only the sub-side foreign key; OrmProvider.insert adds
                    // the main-side key from the URI, so Book/Chapter/4 fills the Book key with 4.
                    String key = NameRule.createForeignKeyName(subTableName);
                    for (int i = 0; i < mItemList.size(); i++) {
                        // Items never saved (id -1) are skipped, so the returned count can be
                        // lower than the list size.
                        int idItem = subIdField.getInt(mItemList.get(i));
                        if (idItem == -1) {
                            continue;
                        }
                        // One ContentValues object is reused for every item; put replaces the
                        // key's value on each pass.
                        values.put(key, idItem);
                        Uri inserUri = resolver.insert(uri, values);                        
                        if (inserUri != null) {
                            counts++;
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "Can not save object " + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Can not save object " + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Can not save object " + e);
            }
            return counts;
        }
    
        
    }
    
    /**
     * ORM关系表 删除管理器
     */
    public class OrmRelationTableDeleter {
        private Object mMainObj = null;
        private Class mSubClass = null;
        
        /**
         * 构造函数
         * @param mainObj 主对象
         * @param subClz 子对象类
         */
        public OrmRelationTableDeleter(Object mainObj, Class subClz) {
            mMainObj = mainObj;
            mSubClass = subClz;
        }
        
        /**
         * 删除关系表数据
         * @return 删除的条数
         */
        public int delete() {
            int deleteCount = 0;
            // Removes every link row for the main object through a main/sub/id URI and returns the
            // provider's count; sub-table rows are not touched, and a -1 id or a reflection error
            // returns 0.
            Class mainClz = mMainObj.getClass();
            String mainTableName = mainClz.getSimpleName();
            String subTableName = mSubClass.getSimpleName();
            ContentResolver resolver = mContext.getContentResolver();
            try {
                Field idField = mainClz.getDeclaredField("id");
                idField.setAccessible(true);
                int idValue = idField.getInt(mMainObj);
                if (idValue != -1) {
                    return resolver.delete(createUri(mainTableName, subTableName, idValue), null, null);
                }
            } catch (NoSuchFieldException e) {
                Log.d(TAG, "Can not delete " + e);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Can not delete " + e);
            } catch (IllegalAccessException e) {
                Log.d(TAG, "Can not delete " + e);
            }
            return deleteCount;
        }
    }
    
    /**
     * ORM实体表删除管理器
     */
    public class OrmMainTableDeleter {
        private Class mMainClass = null;
        
        /**
         * 构造函数
         * @param mainClz 传入主表对应的类
         */
        public OrmMainTableDeleter(Class mainClz) {
            mMainClass = mainClz;
        }
        /**
         * 删除所有的实体表记录
         * @return 删除的数量
         */
        public int delete() {
            ContentResolver resolver = mContext.getContentResolver();
            String mainTableName = mMainClass.getSimpleName();
            // Uses the bare table URI, for which OrmProvider ignores any where clause and removes
            // every row.
            return resolver.delete(createUri(mainTableName), null, null);
        }
    }
}
