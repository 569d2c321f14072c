/*
 * Checks two CryptoHelper utilities under Robolectric with a plain Application. copyFile copies a
 * small file in the cache folder and reports true. A value written with savePreference to the
 * "keys" preference file is then read back with getPreference.
 */
package com.peldevia.paypkg;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CryptoHelperTest {

    @Test
    public void copiesAFileAndKeepsAPreference() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "course.zip");
        Files.write(source.toPath(), "page one".getBytes(StandardCharsets.UTF_8));
        File target = new File(context.getCacheDir(), "copy.zip");

        // The copy is read back as UTF-8 text and compared whole, so any missing or extra byte
        // fails the test.
        assertTrue(CryptoHelper.copyFile(source, target));
        assertEquals("page one", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        CryptoHelper.savePreference("keys", context, "course", "k1");
        assertEquals("k1", CryptoHelper.getPreference("keys", context, "course"));
    }
}
