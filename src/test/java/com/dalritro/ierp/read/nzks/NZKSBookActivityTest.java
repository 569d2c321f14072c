/*
 * Tests the book page and its comment list against server.StubServer. begin() clears the static
 * CacheDatabase and EventBus instances by reflection, restarts and resets the server, grants
 * storage permission for downloads and logs in a user whose membership has run out. One test
 * checks the comment preview, the rating, the gallery and the share text, then posts a comment,
 * after an empty one is refused with a toast. The other test downloads the member book as a trial,
 * then downloads the full copy once a membership is active, and finally shows reading refused
 * after the membership times out.
 */
package com.dalritro.ierp.read.nzks;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.read.nzks.NZKSBookshelfActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.UserMember;
import com.dalritro.ierp.bean.nzks.BookComment;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import unnamed.AppPreferences;
import unnamed.CacheDatabase;
import unnamed.UserApi;

/** The book page: its comments and posting one; the member book's trial and member downloads. */
@RunWith(AppTestRunner.class)
public class NZKSBookActivityTest {
    /**
     * The logged-in user is kept in a field so the second test can change its member list and
     * store it again.
     */
    private UserBean alice;

    @Before
    public void begin() throws Exception {
        // a new process for each test: no database or download service of the last test stays
        for (Field f : new Field[]{CacheDatabase.class.getDeclaredField("instance"), EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        server.StubServer.start();
        // reset follows start, so each test begins from the server's initial data, whatever an
        // earlier test posted.
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        // The download service writes the book file to external storage, which needs this
        // permission in the test application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        alice = new UserApi().login("alice", "alice123").getData();  // her membership has run out
        AppPreferences.getInstance().setUser(alice);
    }

    /**
     * Builds and sets up the book page with the book_id extra. The page loads its data after setup
     * returns, so callers wait before they assert.
     */
    private static NZKSBookActivity open(String id) {
        return Robolectric.buildActivity(NZKSBookActivity.class, new Intent().putExtra("book_id", id)).setup().get();
    }

    @Test
    public void commentsAreListedAndANewOneIsPosted() throws Exception {
        NZKSBookActivity page = open("101");
        TextView more = page.findViewById(R.id.nzks_book_comment_more);
        // The "more" label gets this text only after the comments have loaded, so it marks the end
        // of the load.
        waitFor("comments", () -> "查看更多评论".equals(more.getText().toString()));
        waitFor("rating", () -> ((SimpleRatingBar) page.findViewById(R.id.nzks_book_rating)).getRating() == 4.5f);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.nzks_book_gallery)).getAdapter().getItemCount());  // the default image left out
        assertEquals("孩子很喜欢。", ((TextView) ((LinearLayout) page.findViewById(R.id.nzks_book_comment_lay)).getChildAt(1)
                .findViewById(R.id.topic_player_comment_content)).getText().toString());
        more.performClick();
        Intent all = shadowOf(page).getNextStartedActivity();
        assertEquals("101", all.getStringExtra("ID"));
        // Sharing starts a chooser, and the real share intent rides inside it as EXTRA_INTENT.
        page.rightButton.performClick();  // share
        Intent shared = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/phone/activity/nezha/share.view?nezhaId=101"));

        // The same intent that the "more" label started is reused, so the list screen receives the
        // book id through "ID".
        NZKSBookCommentActivity comments = Robolectric.buildActivity(NZKSBookCommentActivity.class, all).setup().get();
        ListView list = comments.findViewById(R.id.nzks_book_comment_listview);
        // The adapter count includes header and footer views, so both are subtracted to count
        // comments only: one before posting.
        waitFor("list", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        comments.findViewById(R.id.nzks_book_comment_commit).performClick();
        // An empty input is refused with a toast; the list still holds one comment.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.nzks_book_comment_input)).setText("画得真好看");
        comments.findViewById(R.id.nzks_book_comment_commit).performClick();
        waitFor("posted", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("画得真好看", ((BookComment) list.getAdapter().getItem(list.getHeaderViewsCount())).getComment());
    }

    @Test
    public void memberBookGivesTheTrialUntilTheMembershipIsActive() throws Exception {
        NZKSBookActivity page = open("103");
        TextView read = page.findViewById(R.id.nzks_book_read_btn);
        // For the expired member, book 103 offers only the trial download.
        waitFor("trial", () -> "试读下载".equals(read.getText().toString()));
        read.performClick();
        // Robolectric records a started service but does not run it, so the test builds
        // NZKSDownloadService from that intent. startCommand passes flags 0 and startId 1.
        Robolectric.buildService(NZKSDownloadService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
        waitFor("downloaded", () -> "打开".equals(read.getText().toString()));
        assertEquals(1, CacheDatabase.getInstance(page).findBook("103").getDownloadType());
        assertTrue(CacheDatabase.getInstance(page).findBook("103").getFilePath().endsWith("b101-try.epub"));

        // once a basic membership is active, the trial copy goes and the full book is offered
        UserMember member = new UserMember();
        member.setMemberTypeId(1);
        member.setTimeOut(false);
        alice.setMemberList(Collections.singletonList(member));
        AppPreferences.getInstance().setUser(alice);
        // Opening the page again with an active membership removes the stored trial record during
        // setup, so the check on the next line needs no wait.
        NZKSBookActivity again = open("103");
        assertNull(CacheDatabase.getInstance(again).findBook("103"));
        TextView read2 = again.findViewById(R.id.nzks_book_read_btn);
        waitFor("member download", () -> "会员下载".equals(read2.getText().toString()));
        read2.performClick();
        Robolectric.buildService(NZKSDownloadService.class, shadowOf(again).getNextStartedService()).create().startCommand(0, 1);
        waitFor("full book", () -> "打开".equals(read2.getText().toString()));
        assertEquals(3, CacheDatabase.getInstance(again).findBook("103").getDownloadType());
        assertTrue(CacheDatabase.getInstance(again).findBook("103").getFilePath().endsWith("b101.epub"));

        // when the membership runs out, the member copy no longer opens
        member.setTimeOut(true);
        AppPreferences.getInstance().setUser(alice);
        // The already open page checks the membership when the button is clicked, so the refusal
        // toast appears at once.
        read2.performClick();
        assertEquals("您没有开通会员,无法阅读", ShadowToast.getTextOfLatestToast());
    }
}
