/*
 * Runs the photo question search from end to end with the camera library's activity standing in
 * for the camera. The search screen starts the camera for a result with a target .jpg path. The
 * camera activity is built from that intent and its result is delivered back, after which the file
 * must exist. The search then answers with nothing, so only the empty view stays visible.
 */
package com.dalritro.ierp.dxh;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.dxh.DxhTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalritro.ierp.R;
import com.renrevex.camarelibs.LftCamareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Photo question search: the camera's picture goes to the question service, which finds nothing. */
@RunWith(AppTestRunner.class)
public class RenreVexPicResultActivityTest {

    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void aPhotoWithNoKnownQuestionShowsTheEmptyResult() throws Exception {
        RenreVexPicResultActivity search = Robolectric.buildActivity(RenreVexPicResultActivity.class).setup().get();
        // The camera is the first component started for a result, once permission requests are
        // skipped.
        ShadowActivity.IntentForResult camera = nextForResult(search);
        assertEquals(LftCamareActivity.class.getName(), camera.intent.getComponent().getClassName());
        String path = camera.intent.getStringExtra("daoxuehaolib_pic_path");
        assertTrue(path, path.endsWith(".jpg"));

        // The camera activity is built with the search's own intent, so it writes to the path that
        // the search asked for.
        deliver(search, camera, Robolectric.buildActivity(LftCamareActivity.class, camera.intent).setup().get());
        assertTrue(new File(path).exists());

        View empty = search.findViewById(R.id.dxh_pic_search_result_empty);
        // The empty view appears only after the background search answers. The progress view and
        // the result layout must both be gone by then.
        waitFor("the search's answer", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.dxh_pic_search_result_progress).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.dxh_pic_search_result_layout).getVisibility());
    }
}
