/*
 * Drives the topic list, topic player and topic rating screens under Robolectric against the stub
 * backend. Each test starts from the shared begin step and a sign-in. It then starts an activity
 * with an intent and polls with waitFor until background loads reach the views. It acts by
 * clicking views, list items or row buttons, and checks both the screen and the backend through
 * fresh TopicApi and UserApi calls. The player tests take row 0 or row 1 of the backend's first
 * page of ten topics, so they rely on the seeded topic order, balances and prices.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.VideoDetailBean;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.topic.TopicActivity;
import com.dalritro.ierp.course.topic.TopicCommentCommitActivity;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.frame.BasePayWebview;
import com.dalritro.ierp.me.cache.CourseCacheService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CacheDatabase;
import unnamed.TopicApi;
import unnamed.UserApi;

/** Topic list, the topic player (catalogue, collect, buy with points, top up) and rating a topic. */
@RunWith(AppTestRunner.class)
public class TopicScreensTest {

    /**
     * The sign-in comes after the shared begin step, so every screen here opens for a logged-in
     * user.
     */
    @Before
    public void setUp() {
        begin();
        login("alice", "alice123");
    }

    @Test
    public void listsTopicsAndOpensOne() throws Exception {
        TopicActivity topics = start(TopicActivity.class, new Intent());
        final ListView list = (ListView) topics.findViewById(R.id.topic_listview);
        // The list fills from a background load, so the test polls until the unfiltered list holds
        // its two seeded topics.
        waitFor("topics", () -> rows(list).getCount() == 2);
        // the classify popup: 全部专题, 数学, 语文; picking 语文 leaves its one topic
        click(topics.getWindow().getDecorView(), R.id.topic_classify_btn);
        // The popup is reached through the application shadow's latest popup window, so it has to
        // be read right after the click that opened it. Position 2 is the third entry of the
        // popup's list.
        ListView classifies = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.widget_listview);
        classifies.performItemClick(null, 2, 0);
        waitFor("语文 topics", () -> rows(list).getCount() == 1
                && "一年级语文专题".equals(((TopicItem) rows(list).getItem(0)).getTopicalName()));
        // Reopening the popup and picking position 0 brings back the full list, so the item click
        // below lands on the first topic of all topics and not on the filtered one.
        click(topics.getWindow().getDecorView(), R.id.topic_classify_btn);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.widget_listview)).performItemClick(null, 0, 0);
        waitFor("all topics", () -> rows(list).getCount() == 2);
        // Adding getHeaderViewsCount() makes the position the first data row, so list headers
        // cannot shift the click onto a header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(topics).getNextStartedActivity();
        assertEquals(TopicPlayerVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("一年级数学专题", ((TopicItem) open.getSerializableExtra("data")).getTopicalName());
    }

    @Test
    public void playerShowsTheCatalogueCollectsAndBuysWithPoints() throws Exception {
        // The topic comes straight from the API instead of through the list screen: the first page
        // with a size of ten, row 0.
        TopicItem item = new TopicApi().getTopics("", "", 0, 10).getData().getRows().get(0);
        TopicPlayerVideoActivity player = start(TopicPlayerVideoActivity.class, new Intent().putExtra("data", item));
        final View root = player.getWindow().getDecorView();
        final ListView catalogue = (ListView) root.findViewById(R.id.topic_video_listview);
        waitFor("catalogue", () -> catalogue.getAdapter().getCount() == 2);

        click(root, R.id.topic_player_collection_lay);
        // The collect click is checked on the backend, whose collection total must reach 1.
        waitFor("collected", () -> new TopicApi().getCollections(0, 10).getData().getTotal() == 1);

        click(root, R.id.topic_player_buy_btn);
        waitFor("bought", () -> "已购买".equals(text(root, R.id.topic_player_buy_btn)));
        // The balance and the repeated purchase prove that the purchase was recorded on the
        // backend. A second addPurchase for the same topic must answer code 2090.
        assertEquals(Integer.valueOf(70), new UserApi().fetchTotalPoints().getData());
        assertEquals(2090, new TopicApi().addPurchase(item.getId()).getCode());

        // a row's download costs 100 points and 70 are left: the refusal shows and the spinner closes
        catalogue.getAdapter().getView(0, null, catalogue).findViewById(R.id.topic_player_video_item_btn).performClick();
        confirm();
        waitFor("refused", () -> "积分不足，无法缓存".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buyingWithTooFewPointsOpensTheTopUpPage() throws Exception {
        // Row 1 is the topic whose price the seeded balance cannot cover.
        TopicItem item = new TopicApi().getTopics("", "", 0, 10).getData().getRows().get(1);
        TopicPlayerVideoActivity player = start(TopicPlayerVideoActivity.class, new Intent().putExtra("data", item));
        click(player.getWindow().getDecorView(), R.id.topic_player_buy_btn);
        // The wait ends once the latest dialog is the common alert with its confirm button.
        // Accepting it must start the pay web view.
        waitFor("points dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure) != null);
        confirm();
        Intent pay = shadowOf(player).getNextStartedActivity();
        assertEquals(BasePayWebview.class.getName(), pay.getComponent().getClassName());
        // Only part of the top-up URL is checked: its buy-credits page and its member type.
        assertTrue(pay.getStringExtra("url").contains("/appBuyCredits.view?memberTypeId=1"));
    }

    @Test
    public void aRowDownloadChargesPointsAndJoinsTheTopicCache() throws Exception {
        TopicItem item = new TopicApi().getTopics("", "", 0, 10).getData().getRows().get(0);
        final TopicPlayerVideoActivity player = start(TopicPlayerVideoActivity.class, new Intent().putExtra("data", item));
        final ListView catalogue = (ListView) player.findViewById(R.id.topic_video_listview);
        waitFor("catalogue", () -> catalogue.getAdapter().getCount() == 2);
        catalogue.getAdapter().getView(0, null, catalogue).findViewById(R.id.topic_player_video_item_btn).performClick();
        confirm();
        // A one-slot array lets the lambda keep the intent. Each poll consumes one started
        // service, so the intent is stored the moment it appears.
        final Intent[] service = new Intent[1];
        waitFor("cache service", () -> (service[0] = shadowOf(player).getNextStartedService()) != null);
        assertEquals(CourseCacheService.class.getName(), service[0].getComponent().getClassName());
        assertEquals(item.getId(), ((VideoDetailBean) service[0].getSerializableExtra("data")).getTopicId());
        // The download also records the topic in the local cache database, where it is the first
        // listed topic.
        assertEquals(item.getId(), CacheDatabase.getInstance(player).listTopics().get(0).getTopicId());
        // If a row download costs 100, as the player test notes, then 20 left means a balance of
        // 120 at the start. The same arithmetic gives 70 after that test's purchase, so the
        // purchase cost 50.
        assertEquals(Integer.valueOf(20), new UserApi().fetchTotalPoints().getData());
    }

    @Test
    public void ratesATopic() throws Exception {
        TopicItem item = new TopicApi().getTopics("", "", 0, 10).getData().getRows().get(1);
        TopicCommentCommitActivity rate = start(TopicCommentCommitActivity.class, new Intent().putExtra("data", item));
        ((EditText) rate.findViewById(R.id.topic_judge_edit)).setText("很好");
        click(rate.getWindow().getDecorView(), R.id.topic_judge_commit);
        // The screen finishes itself once the comment is sent, so isFinishing serves as the wait
        // condition.
        waitFor("sent", rate::isFinishing);
        // The screen returns result code 100 after a sent comment.
        assertEquals(100, shadowOf(rate).getResultCode());
        // The new comment must be the first row of the topic's first page of five comments.
        assertEquals("很好", new TopicApi().getTopicComments(item.getId(), 0, 5).getData().getRows().get(0).getCommentContent());
    }
}
