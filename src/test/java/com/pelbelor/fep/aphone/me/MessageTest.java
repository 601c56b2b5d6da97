/*
 * Robolectric tests for the message screen, whose pager holds list pages at positions 0 to 2.
 * Messages come from the stub server, and page 0 also falls back to the system messages cached
 * through MessageDao. signInWithCache must run before open: it signs in, attaches the database and
 * can seed one cached message. Helpers find a page fragment by the pager's tag, list a page's
 * message contents and read the visible texts outside its list. The tests cover load-more paging,
 * the end-of-list footer and pull-to-refresh.
 */
package com.pelbelor.fep.aphone.me;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.me.MessageMainActivity;
import com.pelbelor.fep.aphone.activity.me.MsgDetailActivity;
import com.pelbelor.fep.aphone.dao.DbHelper;
import com.pelbelor.fep.aphone.dao.MessageDao;
import com.pelbelor.fep.aphone.entity.MessageEn;
import com.pelbelor.fep.aphone.fragment.me.MessagePKFragment;
import com.pelbelor.qlyy.aphone.R;
import com.pelbelor.refresh.autoload.PullToRefreshLayout;
import com.pelbelor.refresh.autoload.PullableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule
    public StubServer stub = new StubServer();
    private MessageMainActivity main;

    private void open() {
        main = Robolectric.buildActivity(MessageMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageMainActivity.class)).setup().get();
    }

    private MessagePKFragment page(int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // lookup finds only pages the pager has already created.
        return (MessagePKFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_message + ":" + position);
    }

    private ListView list(int position) {
        return (ListView) page(position).getView().findViewById(R.id.pullable_list_view);
    }

    private List<String> contents(ListView list) {
        List<String> shown = new ArrayList<>();
        // The adapter the ListView returns also counts the footer view, so the last position is
        // left out and only message items are cast.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            shown.add(((MessageEn) list.getAdapter().getItem(i)).content);
        }
        return shown;
    }

    private String pageTexts(int position) {
        return texts(page(position).getView(), new StringBuilder());
    }

    private static String texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        // List rows are skipped, so the result holds only the page's own status texts such as
        // "暂无消息" or a failure message.
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb.toString();
    }

    private Intent tapRow(int row) {
        // The row view is built directly from the adapter with no recycled view and clicked, so a
        // row can be tapped without laying out the list.
        list(0).getAdapter().getView(row, null, list(0)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void signInWithCache(String content) {
        stub.signIn();
        DbHelper.getInstance().attach(RuntimeEnvironment.getApplication(), 4);
        // With no content the cache is left unseeded.
        if (content == null) return;
        MessageEn cached = new MessageEn();
        cached.content = content;
        MessageDao.getInstance().replaceSystemMessages(new ArrayList<>(Collections.singletonList(cached)));
        // The notice cache is emptied, so only the seeded system message can come from the cache.
        MessageDao.getInstance().replaceNoticeMessages(new ArrayList<>());
    }

    @Test
    public void pagesShowServerOrCachedMessagesAndRowsOpenThem() {
        signInWithCache("旧消息");
        stub.server.clearMessagesForTest(12);
        open();
        // Page 0 gets one full page of 20 and page 1 two messages.
        StubServer.waitUntil(() -> contents(list(0)).size() == 20 && contents(list(1)).size() == 2);
        StubServer.settle();
        StubServer.waitUntil(() -> true);
        assertEquals("王芳向你发起了口语PK，快去应战吧！", contents(list(0)).get(0));
        // The server's 20 messages replace the seeded "旧消息" in the system-message cache.
        assertEquals(20, MessageDao.getInstance().findSystemMessages().size());
        assertTrue(pageTexts(2).contains("暂无消息"));

        // A PK invitation row opens the frame on fragment 1, while an ordinary row opens
        // MsgDetailActivity.
        assertEquals(1, tapRow(0).getIntExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, -1));
        assertEquals(MsgDetailActivity.class.getName(), tapRow(1).getComponent().getClassName());
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, tapRow(4)).setup().get();
        assertTrue(StubServer.texts(detail).contains("杨帆接受了你的口语PK。"));

        signInWithCache("旧消息");
        stub.server.stop();
        open();
        StubServer.waitUntil(() -> pageTexts(1).contains("消息列表加载失败") && pageTexts(2).contains("消息列表加载失败"));
        // With the server stopped, pages 1 and 2 show the load failure while page 0 falls back to
        // the one cached message.
        assertEquals(Collections.singletonList("旧消息"), contents(list(0)));
    }

    @Test
    public void loadMorePagesByAddTimeUntilEmptyAndRefreshStartsOver() {
        signInWithCache(null);
        open();
        StubServer.waitUntil(() -> contents(list(0)).size() == 20);
        View footer = ((PullableListView) list(0)).getFooterView();
        footer.performClick();
        StubServer.waitUntil(() -> contents(list(0)).size() == 22);
        // The set has 22 entries, so the second page repeats nothing from the first.
        assertEquals(22, new HashSet<>(contents(list(0))).size());
        assertEquals("你在口语PK中战胜了谢晨！", contents(list(0)).get(21));
        footer.performClick();
        // The next request comes back empty, so the footer switches to its no-more text and the
        // count stays at 22.
        StubServer.waitUntil(() -> texts(footer, new StringBuilder()).contains("没有更多了"));
        assertEquals(22, contents(list(0)).size());

        page(0).onRefresh((PullToRefreshLayout) page(0).getView().findViewById(R.id.rl_refresh_view));
        // A refresh reloads only the first page, dropping the 2 extra messages, and resets the
        // footer text.
        StubServer.waitUntil(() -> contents(list(0)).size() == 20 && texts(footer, new StringBuilder()).contains("上拉加载更多"));
    }
}
