/*
 * Keeps a table of E records as a JSON list in a file named after the class, under the shared base
 * path. Each synchronized operation first reloads mList from the file and then matches or changes
 * records in memory. Each write then saves the whole list back, so the file stays the source of
 * truth between calls. Records are identified by reading and writing their declared id field
 * through reflection.
 */
package com.base.drives.xfdb;

import com.base.drives.DatabaseConst;
import com.base.utils.FileUtils;
import com.base.utils.GsonHelper;
import com.base.utils.ListUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XFDataBaseTool<E> {
    private final Class<E> clazz;


    /**
     * Holds the last loaded list; each reload assigns a new list rather than refilling this one.
     */
    public List<E> mList;
    public String dbName;

    public XFDataBaseTool(Class<E> clazz) {
        this.clazz = clazz;
        dbName = clazz.getSimpleName() + ".db";
        FileUtils.makeDirs(DatabaseConst.getDbBasePath());
        this.update();
    }

    public synchronized void update() {
        mList = readFromDataBase();
    }

    public synchronized boolean deleteByPrimaryKey(final Integer id) {
        this.update();
        boolean result = ListUtil.delete(mList, new ListUtil.Condition<E>() {
            @Override
            public boolean test(E item) {
                return getObjectId(item).equals(id);
            }
        });
        saveToDataBase();
        return result;
    }

    /**
     * Returns -1 without saving when a stored record already has this record's id. Otherwise it
     * overwrites the record's id with one more than the largest stored id, so stored ids 3 and 7
     * give 8 and an empty table gives 1. The int casts require id values to be Integer.
     */
    public synchronized int insert(E record) {
        this.update();
        //匹配id,id相同就不插入了
        Object id = getObjectId(record);
        if (mList == null) {
            mList = new ArrayList<>();
        }
        int maxId = 0;
        for (int i = 0; i < mList.size(); i++) {
            Object idTemp = this.getObjectId(mList.get(i));
            if (idTemp.equals(id)) {
                return -1;
            }
            if ((int) idTemp > maxId) {
                maxId = (int) idTemp;
            }
        }
        setObjectId(record, maxId + 1);
        int result = ListUtil.insert(mList, record);
        saveToDataBase();
        return result;
    }

    public synchronized E selectByPrimaryKey(final Integer id) {
        this.update();
        E result = ListUtil.find(mList, new ListUtil.Condition<E>() {
            @Override
            public boolean test(E item) {
                return getObjectId(item).equals(id);
            }
        });
        return result;
    }

    public synchronized int updateByPrimaryKey(E record) {
        this.update();
        int result = ListUtil.update(mList, record, new ListUtil.Condition<E>() {
            @Override
            public boolean equalTo(E item1, E item2) {
                return getObjectId(item1).equals(getObjectId(item2));
            }
        });
        saveToDataBase();
        return result;
    }

    public synchronized boolean deleteByCondition(ListUtil.Condition<E> condition) {
        this.update();
        boolean result = ListUtil.delete(mList, condition);
        saveToDataBase();
        return result;
    }

    public synchronized List selectByCondition(Object condition) {
        this.update();
        List result = ListUtil.findListByCondition(mList, condition);
        return result;
    }

    /**
     * Unlike the other writes it skips the reload, since the list is replaced outright before
     * saving.
     */
    public synchronized void clearAll() {
        mList = new ArrayList<>();
        saveToDataBase();
    }

    /**
     * Returns the loaded list itself, not a copy, so changes made to it reach the file only if
     * saveToDataBase runs before the next reload.
     */
    public synchronized List selectAll() {
        this.update();
        return mList;
    }

    //--------------------dataAccess --------------------------

    public void saveToDataBase() {
        FileUtils.saveText(DatabaseConst.getDbBasePath() + dbName, GsonHelper.getInstance().toFormatJson(mList));
    }

    public List<E> readFromDataBase() {
        List<E> ls = null;
        try {
            String json = FileUtils.readText(DatabaseConst.getDbBasePath() + dbName);
            ls = GsonHelper.getInstance().fromListJson(json, this.clazz);
        } catch (Exception e) {
            // 文件内容坏了不能当成空表，否则下次写入会把所有记录清掉
            throw new IllegalStateException(dbName + " 读取失败", e);
        }
        // A null result from the parser is treated as an empty table, unlike a read or parse
        // failure, which raises above.
        if (ls == null) {
            ls = new ArrayList<>();
        }
        return ls;
    }

    /**
     * Returns null when the record has no declared id field or the field cannot be read.
     */
    private Object getObjectId(Object e) {
        try {
            // getDeclaredField returns a fresh copy, so the accessible flag must be set on the same instance
            Field field = e.getClass().getDeclaredField("id");
            field.setAccessible(true);
            return field.get(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    private void setObjectId(Object e, Integer id) {
        try {
            Field field = e.getClass().getDeclaredField("id");
            field.setAccessible(true);
            field.set(e, id);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
