/*
 * In-memory list operations, driven either by a Condition whose test or equalTo is overridden or
 * by reflection over a condition bean's non-null fields. find, update and delete use Condition.
 * findListByCondition and groupBy read fields by name through readField, which also searches
 * superclasses. update and delete change the passed list in place.
 */
package com.base.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 列表的查找、增删改和分组，供 XFDataBaseTool 等使用
 */
public class ListUtil {

    /**
     * 匹配条件：查找、删除用 test，更新用 equalTo
     */
    public static class Condition<T> {
        /**
         * Both methods default to false, so a Condition that overrides neither matches nothing.
         */
        public boolean test(T item) {
            return false;
        }

        public boolean equalTo(T item1, T item2) {
            return false;
        }
    }

    /**
     * Returns the first match in list order, or null when nothing matches.
     */
    public static <T> T find(List<T> list, Condition<T> condition) {
        for (T item : list) {
            if (condition.test(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns 1 for the single appended record.
     */
    public static <T> int insert(List<T> list, T record) {
        list.add(record);
        return 1;
    }

    /**
     * @return 更新的条数
     */
    public static <T> int update(List<T> list, T record, Condition<T> condition) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            // Every element that equalTo pairs with record is replaced by that same object. Two
            // matches therefore leave two references to one instance, and the count is 2.
            if (condition.equalTo(list.get(i), record)) {
                list.set(i, record);
                count++;
            }
        }
        return count;
    }

    public static <T> boolean delete(List<T> list, Condition<T> condition) {
        boolean removed = false;
        // Removing through the iterator avoids ConcurrentModificationException during the scan,
        // and every match is removed, not only the first.
        for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
            if (condition.test(it.next())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * 按条件对象中非空的字段（与元素同名的字段）筛选
     */
    public static <T> List<T> findListByCondition(List<T> list, Object condition) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (matches(item, condition)) {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean matches(Object item, Object condition) {
        // Only fields declared directly on the condition's class are used, while item fields are
        // also found in superclasses. For example, a condition whose ngxKey is "a" keeps items
        // whose ngxKey equals "a", and a condition with every field null keeps every item.
        for (Field field : condition.getClass().getDeclaredFields()) {
            Object expected = readField(condition, field.getName());
            if (expected == null) {
                continue;
            }
            // An item without the field reads as null and fails any non-null expectation. Values
            // compare with equals, so an Integer 1 does not match a Long 1.
            if (!Objects.equals(expected, readField(item, field.getName()))) {
                return false;
            }
        }
        return true;
    }

    private static Object readField(Object object, String name) {
        // Walks up from the runtime class so that inherited private fields are reachable;
        // setAccessible lifts private access.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // 到父类中查找
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 按字段值分组，保持原有顺序
     */
    public static <T> Map<String, List<T>> groupBy(List<T> list, String fieldName) {
        Map<String, List<T>> map = new LinkedHashMap<>();
        for (T item : list) {
            // Keys come from String.valueOf of the field value, so a null or missing field groups
            // under "null".
            map.computeIfAbsent(String.valueOf(readField(item, fieldName)), k -> new ArrayList<>()).add(item);
        }
        return map;
    }
}
