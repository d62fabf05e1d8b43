/*
 * Loads dictionary entries from data/cedict_ts.u8 into a local service one line at a time. For
 * each entry it posts the characters, their character codes, pinyin, definition and stroke data.
 * Each worker thread keeps a resume count in its own data/configN.txt, and entries the service
 * rejects with code 400 are logged to data/error.txt. Synchronized helpers share the progress
 * counters and the file writes. main itself only switches to debug mode and prints condition
 * setters for SyncRecord.
 */
package com.base.utils.test;

import com.base.entity.SyncRecord;
import com.base.nginx.consts.NgxConst;
import com.base.utils.DebugHelper;
import com.base.utils.HttpUtils;
import com.base.utils.TextUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TestMain {
    private static int sTotalLines = 0;
    private static int size = 20;
    private static int sCount = 0;
    private static int sCurCount = 0;

    public static void main(String[] args) {
        DebugHelper.switchMode(DebugHelper.DebugMode.DEBUG_MODE);
        NgxConst.getNginxBinPath();

        DebugHelper.switchMode(DebugHelper.DebugMode.DEBUG_MODE);
        OtherTest.printConditionSetters(SyncRecord.class);
    }

    private static void onReadLine(int sCurrentLines, String str, int threadNumber) {
        // The index becomes a 1-based count. With a stored count of 40, counts 1 to 39 return at
        // once, and count 40 prints the resume marker and is processed again.
        sCurrentLines++;
        String cPath = "data/config"+threadNumber+".txt";
        String ep = "data/error.txt";
        String inf = readFile(cPath);
        int startLine = 0;
        if (!TextUtils.isEmpty(inf)) {
            startLine = Integer.parseInt(inf);
        }
        if (startLine > sCurrentLines) {
            return;
        } else if (startLine == sCurrentLines) {
            System.out.print("\n" + "接着开始*****************" + threadNumber + "\n");
        }
        // For a line "A B [x y] /d/" the matches give chars "B", pinyin "[x y]" with its brackets,
        // and detail "/d/". This works because group 0 is the whole match and the first two
        // characters "] " are cut off.
        String chars = getMatcher(" (.*?)\\[", str).replace(" ", "").replace("[", "");
        String pinyin = getMatcher("\\[(.*?)\\]", str);
        String detail = StringUtils.substring(getMatcher("\\](.*)", str), 2);
        String codes = getCodeByChars(chars);
        String stroke = getStroke(chars);
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(chars)) {
            map.put("chars", chars);
        }
        if (!TextUtils.isEmpty(codes)) {
            map.put("codes", codes);
        }
        if (!TextUtils.isEmpty(pinyin)) {
            map.put("pinyin", pinyin);
        }
        if (!TextUtils.isEmpty(detail)) {
            map.put("detail", detail);
        }
        if (!TextUtils.isEmpty(stroke)) {
            map.put("stroke", stroke);
        }
        String content = HttpUtils.post("http://localhost:8080/api/dict/addDict.do", map);
        ResultModel resultModel = new Gson().fromJson(content, ResultModel.class);
        // Only code 200 counts as added, and only code 400 is logged as an error. Any other
        // outcome is still counted by addCur and recorded in the resume file.
        if (!TextUtils.isEmpty(content) && resultModel != null) {
            if (resultModel.code != 200) {
                if (resultModel.code == 400) {
                    recordError(ep, map);
                }
            } else {
                add(content);
            }
        }
        addCur(content);
        writeFile(cPath, "" + sCurrentLines);
    }




    private static synchronized void recordError(String path, Map<String, String> map) {
        System.out.println(map.get("codes"));
        // The whole file is rewritten as its old text plus the new codes, so the method is
        // synchronized to keep one read-and-rewrite from interleaving with another.
        writeFile(path, readFile(path) + map.get("codes") + "\n\r");
    }


    /**
     * Writes each char's UTF-16 value in decimal, separated by spaces, so "AB" gives "65 66".
     */
    private static String getCodeByChars(String chars) {
        char[] utfBytes = chars.toCharArray();
        String unicodeBytes = "";
        for (int i = 0; i < utfBytes.length; i++) {
            int hexB = utfBytes[i];
            if (i != 0)
                unicodeBytes = unicodeBytes + " " + hexB;
            else {
                unicodeBytes = unicodeBytes + hexB;
            }
        }
        return unicodeBytes;
    }

    public static String getMatcher(String regex, String source) {
        String result = "";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        if (matcher.find()) {
            result = matcher.group(0);
        }
        return result;
    }

    private static String getStroke(String chars) {
        try {
            FileReader reader = new FileReader("data/hanzi.txt");
            BufferedReader br = new BufferedReader(reader);
            String str = null;
            while ((str = br.readLine()) != null) {
                // Returns the text after the last tab of the first line that begins with the
                // characters. Returns null when no line matches or the file cannot be read.
                if (str.startsWith(chars)) {
                    br.close();
                    return str.substring(str.lastIndexOf("\t") + 1);
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every thread reads from the first line; only the resume count in its own file makes
     * onReadLine skip earlier lines. It stops once lines exceeds (threadNumber + 1) * (sTotalLines
     * / size). With 1000 lines and size 20, thread 0 handles indices 0 to 50.
     */
    private static void startRead(int threadNumber) {
        try {
            int lines = 0;
            FileReader reader = new FileReader("data/cedict_ts.u8");
            BufferedReader br = new BufferedReader(reader);
            String str = null;
            while ((str = br.readLine()) != null) {
                onReadLine(lines, str, threadNumber);
                lines++;
                if (lines > (threadNumber + 1) * (sTotalLines / size)) {
                    System.out.print("\n" + "结束*****************" + threadNumber + "**************************\n");
                    break;
                }
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static int getTotalLines() {
        int linenumber = 0;
        try {
            File file = new File("data/cedict_ts.u8");
            if (file.exists()) {
                FileReader fr = new FileReader(file);
                LineNumberReader lnr = new LineNumberReader(fr);
                while (lnr.readLine() != null) {
                    linenumber++;
                }
                lnr.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return linenumber;
    }

    /**
     * Overwrites rather than appends, and creates the file first when it is absent.
     */
    public static synchronized void writeFile(String path, String msg) {
        try {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();
            FileWriter fw = new FileWriter(file);
            fw.write(msg);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty string on any failure, including a missing file. Lines are joined with "\n"
     * and no trailing newline is added.
     */
    public static String readFile(String path) {
        String content = "";
        try {
            FileReader reader = new FileReader(path);
            BufferedReader br = new BufferedReader(reader);
            String str = null;
            while ((str = br.readLine()) != null) {
                content += content.isEmpty() ? str : "\n" + str;
            }
            br.close();
            reader.close();
        } catch (Exception e) {
        }
        return content;
    }

    /**
     * Counts successful adds; at 25 of 1000 it prints 2%.
     */
    public synchronized static void add(String result) {
        System.out.print(result);
        sCount++;
        System.out.println("" + sCount + "/" + sTotalLines + " " + (int) (sCount / (float) sTotalLines * 100) + "%");
    }

    private static int progress = 0;

    /**
     * Prints only when the whole percentage changes. With 1000 lines, counts 1 to 9 stay at 0% and
     * print nothing, and count 10 prints 1%.
     */
    public synchronized static void addCur(String result) {
        sCurCount++;
        int p = (int) (sCurCount / (float) sTotalLines * 100);
        if (p == progress)
            return;
        progress = p;
        System.out.println("" + sCurCount + "/" + sTotalLines + " " + progress + "%");

    }

    /**
     * Gson fills this from the service's JSON reply; onReadLine treats code 200 as added and code
     * 400 as rejected.
     */
    public static class ResultModel {
        public int code;
        public String msg;
    }
}
