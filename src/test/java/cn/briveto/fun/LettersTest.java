/*
 * Drives the letter screens end to end under Robolectric against the backend AppRun provides,
 * acting as whichever user the "userid" preference names. Each test seeds two users, opens a
 * LetterActivity through open(), and polls with AppRun.waitUntil, because sending and loading
 * finish asynchronously. The first test follows one letter from the sender's chat to the
 * receiver's letter list and conversation, then a reply, and then the per-user list filtered by
 * "taguserid". The second test seeds an incoming letter, takes the backend down and checks where
 * an unsent letter lands and what time it shows.
 */
package cn.briveto.fun;

import static cn.briveto.fun.AppRun.backendDown;
import static cn.briveto.fun.AppRun.pace;
import static cn.briveto.fun.AppRun.shows;
import static cn.briveto.fun.AppRun.tap;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.State;
import cn.briveto.fun.common.SharedPrefsUtils;
import cn.briveto.fun.ui.LetterActivity;
import cn.briveto.fun.ui.LetterListActivity;
import cn.briveto.fun.ui.TrendsLetterlistActiviet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LettersTest {
    /**
     * A new test instance takes the backend from AppRun, so users added here and the state.letters
     * count belong to this test only.
     */
    final Backend backend = AppRun.backend();

    @Test
    public void aLetterSentShowsInTheReceiversConversationAndLettersList() {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User friend = backend.addUser("13800000002", "secret", "friend");
        LetterActivity chat = open(me, friend);
        ((TextView) chat.findViewById(R.id.et_sendmessage)).setText("hello friend");
        tap(chat.findViewById(R.id.btn_send));
        // Waiting for the input box to empty as well as for the count means the app has finished
        // its side of the send, not only the backend.
        AppRun.waitUntil("the letter sent", () -> backend.state.letters.size() == 1 && chat.<TextView>findViewById(R.id.et_sendmessage).length() == 0);

        // From here the app acts as the friend. The sender's chat stays open but is not used
        // again.
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", friend.uuid);
        Activity trends = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TrendsLetterlistActiviet.class));
        ListView senders = trends.findViewById(R.id.activty_listview);
        AppRun.waitUntil("the letter in the letters list", () -> senders.getCount() == 1 && shows(senders, "hello friend"));
        // pace() lets time pass before the click, as the other tests do ahead of taps that the
        // app's double-click guard could swallow.
        pace();
        // The wait above proved a single row, so position 0 is the sender, and clicking it starts
        // the reply LetterActivity.
        senders.performItemClick(senders.getChildAt(0), 0, 0);
        LetterActivity reply = AppRun.next();
        // Rows are read from the ListView inside the pull-to-refresh wrapper.
        ListView conversation = reply.<PullToRefreshListView>findViewById(R.id.letter_listview).getRefreshableView();
        AppRun.waitUntil("the letter in the conversation", () -> shows(conversation, "hello friend"));
        ((TextView) reply.findViewById(R.id.et_sendmessage)).setText("hello me");
        tap(reply.findViewById(R.id.btn_send));
        // Both texts must show, so the reply joins the loaded history instead of replacing it.
        AppRun.waitUntil("the answer", () -> backend.state.letters.size() == 2 && shows(conversation, "hello me") && shows(conversation, "hello friend"));
        // The list filtered to letters from me should hold one row, showing both the letter text
        // and the sender's nickname.
        Activity letters = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LetterListActivity.class).putExtra("taguserid", me.uuid));
        ListView rows = letters.findViewById(R.id.activty_listview);
        AppRun.waitUntil("the letter in the letters from me", () -> rows.getCount() == 1 && shows(rows, "hello friend") && shows(rows, "me"));
    }

    @Test
    public void aLetterThatFailsStaysLastAndTimedNow() throws Exception {
        State.User me = backend.addUser("13800000001", "secret", "me");
        State.User friend = backend.addUser("13800000002", "secret", "friend");
        // The friend's letter is posted straight to the backend handler, with its text
        // Base64-encoded, before the chat opens.
        TrendsTest.call("MessageHandler.sendMessage", "user_uuid", friend.uuid, "target_user_uuid", me.uuid, "message", "aGk=");
        LetterActivity chat = open(me, friend);
        ListView conversation = chat.<PullToRefreshListView>findViewById(R.id.letter_listview).getRefreshableView();
        // The conversation must have loaded before the backend goes down, so that only the send
        // fails.
        AppRun.waitUntil("the friend's letter", () -> shows(conversation, "hi"));
        backendDown(() -> {
            ((TextView) chat.findViewById(R.id.et_sendmessage)).setText("lost");
            tap(chat.findViewById(R.id.btn_send));
            AppRun.waitUntil("the unsent letter", () -> shows(conversation, "lost"));
            // getChildAt counts visible children, so the index is last minus first, minus one
            // more. For example, with positions 0 to 2 visible, child 1 is taken.
            View last = conversation.getChildAt(conversation.getLastVisiblePosition() - conversation.getFirstVisiblePosition() - 1);
            assertTrue(shows(last, "lost"));
            String time = ((TextView) last.findViewById(R.id.tv_sendtime)).getText().toString();
            // The time is passed as the assertion message, so a failure prints what was shown.
            // Only a blank or the 刚刚 label passes.
            assertTrue(time, Arrays.asList("", "刚刚").contains(time));
        });
    }

    /**
     * Makes `me` the acting user, then opens the chat with `with`. Both users must already be in
     * the backend. Returns the started activity.
     */
    static LetterActivity open(State.User me, State.User with) {
        SharedPrefsUtils.setStringPreference(RuntimeEnvironment.getApplication(), "userid", me.uuid);
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LetterActivity.class)
                .putExtra("target_user_uuid", with.uuid).putExtra("nickname", with.nick));
    }
}
