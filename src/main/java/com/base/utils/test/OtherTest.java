/*
 * Prints generated source snippets by reflecting over a class's declared fields. One output is
 * Java lines that copy request parameters into a condition object, the other is MyBatis-style <if>
 * conditions for a mapper. Each field's name, and for some outputs its type, decides the text
 * printed.
 */
package com.base.utils.test;

import com.base.entity.Server;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;

public class OtherTest {
    public static void init() {
        printConditionSetters(Server.class);
    }

    /**
     * For a String field userName this prints: if(TextUtils.hasParameter(request,
     * "userName"))condition.setUserName(TextUtils.getParameter(request, "userName", ""));
     */
    public static void printConditionSetters(Class<?> clazz) {
        try {
            Field[] fs = clazz.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                fs[i].setAccessible(true);
                String pattern = "if(TextUtils.hasParameter(request, \"%s\"))condition.%s(TextUtils.getParameter(request, \"%s\", %s));\n";
                System.out.println(String.format(pattern,fs[i].getName(), "set"+toUpperCaseFirstOne(fs[i].getName()),fs[i].getName(),getDefaultValue(fs[i])));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }


    /**
     * In the generated condition, String fields also test for an empty string, while other types
     * only test for null.
     */
    public static void printMapperConditions(Class<?> clazz) {
        try {
            Field[] fs = clazz.getDeclaredFields();
            for (int i = 0; i < fs.length; i++) {
                fs[i].setAccessible(true);
                System.out.println(getIfStatement(fs[i]));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns "name" into "Name". Expects a non-empty string, since charAt(0) throws otherwise.
     */
    public static String toUpperCaseFirstOne(String s) {
        if (Character.isUpperCase(s.charAt(0)))
            return s;
        else
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }


    //<if test="name!=null and name!=''">and tb.name=#{name}</if>

    private static String getIfStatement(Field field) {
        if (field.getType() == String.class)
            return String.format("<if test=\"%s!=null and %s!=''\">and tb.%s=#{%s}</if>\n", field.getName(), field.getName(), getTableName(field.getName()), field.getName());
        else return String.format("<if test=\"%s!=null\">and tb.%s=#{%s}</if>\n", field.getName(), getTableName(field.getName()), field.getName());
    }

    /**
     * Puts an underscore before each capital letter and lowercases the result, so createTime
     * becomes create_time.
     */
    private static String getTableName(String name) {
        return name.replaceAll("[A-Z]", "_$0").toLowerCase();
    }

    /**
     * Only the listed boxed types, Date and BigDecimal match here. A primitive int field, for
     * instance, is not Integer.class, so it falls through to the empty default text.
     */
    private static Object getDefaultValue(Field field) {
        if (field.getType() == Integer.class) {
            return 0;
        } else if (field.getType() == String.class) {
            return "\"\"";
        } else if (field.getType() == Short.class) {
            return "(short)0";
        } else if (field.getType() == Float.class) {
            return "(float)0";
        } else if (field.getType() == Double.class) {
            return "(double)0";
        } else if (field.getType() == Date.class) {
            return "new Date()";
        } else if (field.getType() == Boolean.class) {
            return "false";
        } else if (field.getType() == BigDecimal.class) {
            return "new BigDecimal(0)";
        } else {
            return "";
        }
    }

}
