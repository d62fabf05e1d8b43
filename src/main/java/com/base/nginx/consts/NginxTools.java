/*
 * Drives the local nginx binary, using the binary and configuration paths from NgxConst. It
 * renders, saves, tests, starts and reloads nginx configuration. Every nginx run goes through
 * exec, which builds the command "bin -p configPath/ -c configPath/nginx.conf" plus extra
 * arguments, captures the merged output in a temp file, and returns the exit code and output
 * joined by a newline. checkNginxConfigIsLegel parses that string. notifyConfigChanged reloads
 * only when the pid file names a live process. One lazily created instance is shared, and it holds
 * only the FreeMarker wrapper used for templates.
 */
package com.base.nginx.consts;

import com.base.utils.FileUtils;
import com.base.utils.NginxUtils;
import com.base.utils.TextUtils;
import com.base.utils.test.ISaveInterface;

import freemarker.ext.beans.BeansWrapper;
import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 驱动本机的 nginx(OpenResty)：生成并保存配置、检查、启动、重载。
 * 二进制和配置目录取自 NgxConst（本地节点的 nginxPath / nginxConfig），
 * 本地节点尚未设置时各方法什么都不做。
 */
public class NginxTools {
    private static NginxTools sInstance;

    /**
     * The wrapper is built at FreeMarker compatibility level 2.3.0. Its getStaticModels gives
     * templates access to static methods of named classes.
     */
    private final BeansWrapper mWrapper = new BeansWrapperBuilder(Configuration.VERSION_2_3_0).build();

    public static synchronized NginxTools getInstance() {
        if (sInstance == null) {
            sInstance = new NginxTools();
        }
        return sInstance;
    }

    /**
     * 用模板生成配置文本，模板中可通过 statics 调用 NgxConst 等静态方法
     */
    public String generateTemplateFromJson(ISaveInterface object, String templateName) {
        // Statics are set on the passed object before rendering, so this call modifies that
        // object.
        object.setStatics(mWrapper.getStaticModels());
        return NginxUtils.getInstance().generateTemplateFromJson(object, templateName);
    }

    /**
     * 保存到配置目录下的相对路径
     */
    public void saveNginxConfig(String relativePath, String text) {
        String configPath = NgxConst.getNginxConfigPath();
        if (TextUtils.isEmpty(configPath)) {
            return;
        }
        // relativePath is resolved against the configuration directory. saveText creates missing
        // parent directories; a write failure is only printed and is not reported to the caller.
        FileUtils.saveText(new File(configPath, relativePath).getPath(), text);
    }

    /**
     * 创建配置文件、日志和临时文件所在的目录
     */
    public void initFileConfig() {
        String configPath = NgxConst.getNginxConfigPath();
        if (TextUtils.isEmpty(configPath)) {
            return;
        }
        // Directories that already exist are left alone, so the call can be repeated.
        for (String dir : new String[]{"logs", "temp", "nginx", "http", "block", "block_server", "region", "cache", "qps", "qps_conn_server", "ssl"}) {
            FileUtils.makeDirs(new File(configPath, dir).getPath());
        }
    }

    /**
     * 本配置启动的 nginx 是否在运行（按 logs/nginx.pid 判断）
     */
    public boolean checkOpenRestyAlive() {
        String configPath = NgxConst.getNginxConfigPath();
        if (TextUtils.isEmpty(configPath)) {
            return false;
        }
        // A missing pid file reads as null and counts as not running.
        String pid = FileUtils.readText(new File(configPath, "logs/nginx.pid").getPath());
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        try {
            // ProcessHandle.of is empty when no process has that pid, which maps to false.
            // Non-numeric content counts as not running.
            return ProcessHandle.of(Long.parseLong(pid.trim())).map(ProcessHandle::isAlive).orElse(false);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void execStart() {
        // The exit code and output are printed to standard output; the caller gets nothing back.
        System.out.println(exec());
    }

    public void execReload() {
        System.out.println(exec("-s", "reload"));
    }

    /**
     * nginx -t 检查配置，不通过时抛出带 nginx 输出的异常
     */
    public void checkNginxConfigIsLegel() throws RuntimeException {
        String output = exec("-t");
        // A null result means the bin or config path is unset, and the check is treated as
        // passing. Otherwise a string such as "1\nnginx: [emerg] ..." fails because it does not
        // start with "0\n". The first line is cut off so the message is nginx's own text. A
        // timeout or IO failure starts with "-1\n" and is also thrown.
        if (output != null && !output.startsWith("0\n")) {
            throw new RuntimeException(output.substring(output.indexOf('\n') + 1).trim());
        }
    }

    /**
     * 配置文件变化后，nginx 在运行就重载
     */
    public void notifyConfigChanged() {
        // nginx -s reload signals the master process named in the pid file. When nothing is
        // running, the new files take effect at the next start.
        if (checkOpenRestyAlive()) {
            execReload();
        }
    }

    /**
     * 清理日志：0 清空访问日志，其他清空错误日志
     */
    public void execLogCommand(int type) {
        String configPath = NgxConst.getNginxConfigPath();
        if (TextUtils.isEmpty(configPath)) {
            return;
        }
        // Any type other than 0, negatives included, selects the error log.
        execEmptyFile(new File(configPath, type == 0 ? "logs/access.log" : "logs/error.log").getPath());
    }

    /**
     * 清空文件内容（nginx 仍可继续写入）
     */
    public void execEmptyFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        // setLength(0) truncates the same file instead of deleting and recreating it. This keeps
        // nginx's open descriptor pointing at this file.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除目录下的所有内容，保留目录本身
     */
    public void execFileDeleteAll(String folder) {
        // listFiles returns null for a missing path or a non-directory, which ends the recursion
        // at that point.
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories. Failed deletes are ignored.
                execFileDeleteAll(file.getPath());
            }
            file.delete();
        }
    }

    /**
     * 以本配置运行 nginx，返回 "退出码\n输出"；本地节点未设置时返回 null
     */
    private String exec(String... args) {
        String binPath = NgxConst.getNginxBinPath();
        String configPath = NgxConst.getNginxConfigPath();
        if (TextUtils.isEmpty(binPath) || TextUtils.isEmpty(configPath)) {
            return null;
        }
        // -p with a trailing slash sets the nginx prefix, so relative paths inside the
        // configuration, such as logs/, resolve under the config directory. For a config directory
        // D and a test run, the command is bin -p D/ -c D/nginx.conf -t.
        List<String> command = new ArrayList<>(Arrays.asList(binPath, "-p", configPath + "/", "-c", new File(configPath, "nginx.conf").getPath()));
        command.addAll(Arrays.asList(args));
        File output = null;
        try {
            // Output goes to a temp file instead of a pipe, so a process that writes a lot cannot
            // stall on a full pipe buffer while this thread waits.
            output = File.createTempFile("nginx", ".out");
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
            // A process still running after 30 seconds is killed and reported with exit code -1
            // and its command line.
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "-1\n" + String.join(" ", command) + " 超时";
            }
            return process.exitValue() + "\n" + new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "-1\n" + e.getMessage();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
            return "-1\n" + e.getMessage();
        } finally {
            // The temp file is removed on every path, including timeouts and errors.
            if (output != null) {
                output.delete();
            }
        }
    }
}
