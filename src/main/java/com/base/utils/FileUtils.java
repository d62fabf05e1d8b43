/*
 * File helpers that read and write whole UTF-8 text files, create directories and locate the
 * webapp root. IO failures are printed and reported through a false or null return value.
 */
package com.base.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * webapp 的根目录（WebAppRootListener 写入的 player.root）
     */
    public static String getBasePath() {
        // Falls back to the JVM's working directory when the system property is unset.
        String root = System.getProperty("player.root");
        return root == null ? new File("").getAbsolutePath() : root;
    }

    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // Returns at once when the directory exists. mkdirs also creates missing parents, and it
        // returns false on failure or when a regular file occupies the path.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean saveText(String path, String text) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                makeDirs(file.getParentFile().getPath());
            }
            // Files.write creates or truncates the file. A null text writes an empty file instead
            // of failing.
            Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return 文件内容，文件不存在时返回 null
     */
    public static String readText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        // Returns false both when the file is absent and when deletion fails.
        return file.exists() && file.delete();
    }
}
