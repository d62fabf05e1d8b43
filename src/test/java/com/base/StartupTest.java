/*
 * Checks what the app does at start-up, and what its scheduled jobs and helper programs do when
 * called directly. Start-up must leave the HSQL database folder and a default admin. The status
 * task must bring a stopped nginx back, and the clean-up calls must empty logs and folders.
 * TestMain runs in its own JVM and must print generated code, and the ThreadTest producer must
 * print its first product before it blocks.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.controller.NgxTimerTask;
import com.base.nginx.consts.NginxTools;
import com.base.utils.test.ThreadTest;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1–3: start-up, the scheduled tasks, TestMain and the other helper programs beside it. */
public class StartupTest extends WebAppTestBase {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    @Test
    public void startCreatesSchemaAndDefaultAdmin() throws Exception {
        assertTrue(Files.isDirectory(RUN.resolve("database/hsql")));
        // User id 1 is read with the admin token; it must be the default admin with ruleType 1.
        JsonObject admin = json(get("/web/user/getUserInf.do?id=1", token)).getAsJsonObject("data");
        assertEquals("admin", admin.get("username").getAsString());
        assertEquals(1, admin.get("ruleType").getAsInt());
    }

    @Test
    public void statusTaskStartsNginxWhenItIsDown() throws Exception {
        clearOfScheduledRuns();
        assertTrue(NginxTools.getInstance().checkOpenRestyAlive());
        // Stops nginx and waits for it to exit, then runs the status task once by hand.
        nginx("-s", "stop");
        Thread.sleep(500);
        assertFalse(NginxTools.getInstance().checkOpenRestyAlive());
        mvc.getBean(NgxTimerTask.class).checkOpenrestyStatus();
        // Gives the restarted nginx time to come up before the check.
        Thread.sleep(500);
        assertTrue(NginxTools.getInstance().checkOpenRestyAlive());
        assertTrue(nginx("-t").startsWith("0 "));
    }

    @Test
    public void cleanUpTasksEmptyTheLogsAndFolders() throws Exception {
        Path access = NGINX_CONFIG.resolve("logs/access.log");
        Files.write(access, "x y\n".getBytes(StandardCharsets.UTF_8));
        // Argument 0 empties access.log in place, so its size falls to 0.
        NginxTools.getInstance().execLogCommand(0);
        assertEquals(0, Files.size(access));

        Path error = RUN.resolve("error.log");
        Files.write(error, "boom".getBytes(StandardCharsets.UTF_8));
        NginxTools.getInstance().execEmptyFile(error.toString());
        assertEquals(0, Files.size(error));

        Path folder = RUN.resolve("old-logs");
        Files.createDirectories(folder.resolve("sub"));
        Files.write(folder.resolve("sub/a.log"), new byte[]{1});
        // Empties the folder, subfolders included, but keeps the folder itself.
        NginxTools.getInstance().execFileDeleteAll(folder.toString());
        assertTrue(Files.isDirectory(folder));
        assertEquals(0, folder.toFile().list().length);
    }

    @Test
    public void testMainPrintsItsGeneratedLines() throws Exception {
        // Starts a fresh JVM from the same java.home and classpath, with stderr merged into
        // stdout.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "com.base.utils.test.TestMain").redirectErrorStream(true).start();
        // Reads all output before waitFor so that a full pipe cannot block the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        // One of the generated lines sets ngxKey on a condition from the request.
        assertTrue(output, output.contains("condition.setNgxKey(TextUtils.getParameter(request, \"ngxKey\", \"\"));"));
    }

    @Test
    public void threadTestProducerCountsInItsOwnThread() throws Exception {
        ThreadTest shop = new ThreadTest();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is swapped to capture the producer's print, and the finally block puts it
        // back even if a step throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Thread producer = new Thread(() -> shop.produce(1));
            producer.setUncaughtExceptionHandler((thread, e) -> failure.set(e));
            producer.start();
            // Polls up to 50 times at 100 ms, about 5 s in all, until the producer blocks in
            // WAITING or ends.
            for (int i = 0; i < 50 && producer.getState() != Thread.State.WAITING && producer.isAlive(); i++) {
                Thread.sleep(100);
            }
            producer.interrupt(); // it waits for a consumer
            producer.join(5000);
        } finally {
            System.setOut(out);
        }
        // Any exception that escaped the producer would have been stored by the handler.
        assertNull(failure.get());
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("生产者1生产第1个产品."));
    }
}
