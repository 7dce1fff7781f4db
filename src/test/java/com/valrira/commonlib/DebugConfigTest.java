/*
 * Checks that the dbgs file in the app's private files directory sets DebugConfig's debug, test
 * and URL values and makes both the pay and the common logger write to the Android log, while a
 * dbgs file on shared storage is not used.
 */
package com.valrira.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valrira.commonlib.util.Logger;
import com.valrira.wappay.log.PayLogger;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** DebugConfig reads dbgs once, when first used: surefire gives each test class a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class DebugConfigTest {

    @Test
    public void readsDbgsFromPrivateStorageOnlyAndTurnsOnLogging() throws Exception {
        // Shared storage is reported as mounted so the shared dbgs file really exists; its
        // PRELOAD_URL differs from the private one, so the preloadUrl assertion shows which file
        // was read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shared = Environment.getExternalStorageDirectory();
        shared.mkdirs();
        try (FileWriter writer = new FileWriter(new File(shared, "dbgs"))) {
            writer.write("PRELOAD_URL=http://localhost/shared\n");
        }
        try (FileWriter writer = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dbgs"))) {
            writer.write("b=1\na=1\nPRELOAD_URL=http://localhost/preload\nONLINE_DISTRIBUTE_URL=http://localhost/d\n");
        }
        // DebugConfig is first touched here, after both files are written; touching it earlier in
        // this class would read its values before either file existed.
        assertTrue(DebugConfig.debugMode);
        assertTrue(DebugConfig.testMode);
        assertEquals("http://localhost/preload", DebugConfig.preloadUrl);
        assertEquals("http://localhost/d", DebugConfig.onlineDistributeUrl);
        // Neither file sets a version, so this value does not come from dbgs.
        assertEquals(10304, DebugConfig.versionCode);

        PayLogger.info("pay log");
        Logger.error("common log");
        assertEquals("pay log", ShadowLog.getLogsForTag("thirdPay").get(0).msg);
        assertEquals("common log", ShadowLog.getLogsForTag("commonlib").get(0).msg);
    }
}
