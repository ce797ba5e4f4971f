/*
 * Checks that LogFile empties an existing log when started, even twice, and that writetoTrace
 * appends the log to the trace file only when that file already exists.
 */
package com.huawei.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void logStartsFreshAndIsAppendedToAnExistingTrace() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "hme_v_log.txt");
        File trace = new File(Environment.getExternalStorageDirectory(), "hme_v_log_trace.txt");
        // Files.write fails when the storage directory is missing, so the directory is made first.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "old run\n".getBytes(StandardCharsets.UTF_8));
        LogFile logFile = LogFile.getInstance();

        logFile.start(log.getPath());
        // A repeated start on the same path must still leave the log empty once stopped.
        logFile.start(log.getPath());
        logFile.stop();
        assertEquals(0, log.length());

        Files.write(log.toPath(), "网络很好\nline two\n".getBytes(StandardCharsets.UTF_8));
        logFile.writetoTrace();
        // With no trace file present, writetoTrace must not create one.
        assertFalse(trace.exists());

        Files.write(trace.toPath(), "trace\n".getBytes(StandardCharsets.UTF_8));
        logFile.writetoTrace();
        // The trace keeps its own line first and then gains the log's bytes unchanged, non-ASCII
        // text included.
        assertEquals("trace\n网络很好\nline two\n", new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8));
    }
}
