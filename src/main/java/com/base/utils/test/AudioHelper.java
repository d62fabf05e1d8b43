/*
 * Sends one update request for each line of data/flac.txt to a local dictionary service, splitting
 * the file across 20 threads. start counts the lines and sizes the slices, then starts threads
 * that each reread the file and handle only their own slice. All threads share one progress
 * counter.
 */
package com.base.utils.test;

import com.base.utils.HttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class AudioHelper {
    private static int sTotalLines = 0;
    private static int sCurLines = 0;
    private static int sAvgLines = 0;

    public static void start() {
        sTotalLines = getTotalLines();
        sAvgLines = (sTotalLines + 20) / 20;
        for (int i = 0; i < 20; i++) {
            final int index = i;
            new Thread() {
                @Override
                public void run() {
                    startRead(index);
                }
            }.start();
        }
    }

    private static void onReadLine(int lines, String str) {
        // The first space-separated token names the audio file, and the second holds the
        // characters sent as chars.
        String[] cs = str.split(" ");
        String url = "http://localhost:8080/api/dict/updateDict.do?chars=" + cs[1] + "&audio=flac/" + cs[0];
        HttpUtils.get(url);
        // The class lock keeps the shared counter and its printed progress consistent across the
        // 20 threads.
        synchronized (AudioHelper.class) {
            sCurLines++;
            System.out.println("" + sCurLines + "/"+sTotalLines);
        }
    }


    private static void startRead(int index) {
        try {
            int lines = 0;
            FileReader reader = new FileReader("data/flac.txt");
            BufferedReader br = new BufferedReader(reader);
            String str = null;
            while ((str = br.readLine()) != null) {
                if (lines >= (sAvgLines * (index))) {
                    onReadLine(lines, str);
                    if (lines + 1 >= (index + 1) * sAvgLines) {
                        break;
                    }
                }
                lines++;
            }
            br.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when data/flac.txt does not exist.
     */
    public static int getTotalLines() {
        int linenumber = 0;
        try {
            File file = new File("data/flac.txt");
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
}
