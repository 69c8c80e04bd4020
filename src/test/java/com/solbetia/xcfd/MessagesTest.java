/*
 * Robolectric tests of messaging. Setup signs one user in to the app and registers a second, who
 * opens a raw OkHttp WebSocket to the IM endpoint and so plays the other side of the conversation.
 * Frames that reach that socket are collected in got, and frames it sends reach the app. post,
 * call and exec talk to the backend's REST API directly, for setup and for reading state. until
 * polls while also running the main looper. After each test the peer socket is cancelled and the
 * app's user is cleared.
 */
package com.solbetia.xcfd;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.im.SocketManager;
import com.solbetia.xcfd.im.model.TopicMsgEntity;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;
import com.solbetia.xcfd.im.ui.activity.ForwardActivity;
import com.solbetia.xcfd.im.ui.activity.P2PTopicActivity;
import com.solbetia.xcfd.im.ui.activity.PublicTopicActivity;
import com.solbetia.xcfd.im.ui.activity.kt.ServiceListActivity;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.model.RedPacketModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.nim.ui.activity.RedPacketRecordActivity;
import com.solbetia.xcfd.nim.ui.activity.RedPacketSendActivity;
import com.solbetia.xcfd.nim.ui.activity.RoomUserSerachActivity;
import com.solbetia.xcfd.nim.ui.widget.RedPacketDialog;
import com.solbetia.xcfd.nim.ui.widget.NimInputPanel;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.kt.MsgCenterActivity;
import com.solbetia.xcfd.ui.activity.kt.MsgCenterDetailsActivity;
import com.solbetia.xcfd.ui.fragment.MessagesFragment;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages tab, notices, public and private chat and red packets through the IM socket of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * One client serves both the peer socket and the REST helpers.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * The public topic id the app is expected to report; setup waits until TopicHelp gives this
     * value.
     */
    private static final long PUBLIC = 0x1000000000000001L;
    /**
     * onMessage runs on OkHttp's thread while the tests stream the list on the test thread, hence
     * a copy-on-write list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private UserModel me;
    private JsonObject other;
    private WebSocket peer;

    @Before
    public void up() throws Exception {
        Stand.up();
        me = login("13900000001");
        // The other user is only registered, never set in the app.
        other = register("13900000002");
        // The peer's socket login token comes from /api/accounts.
        String th = call("/api/accounts", other.get("authentication_token").getAsString()).get("th_token").getAsString();
        peer = HTTP.newWebSocket(new Request.Builder().url(Backend.base() + "/im/websocket")
                .header("Sec-WebSocket-Protocol", th + ",4.0.2,Android").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) { got.add(text); }
        });
        // Only once the app's socket is connected and knows the public topic can messages flow.
        until(() -> SocketManager.get().socketStatus.isConnected() && TopicHelp.getPublicTopicId() == PUBLIC);
    }

    @After
    public void down() {
        // Closes the peer at once so no frame from this test reaches the next.
        peer.cancel();
        // Clears the app user so the next test's setup signs in its own.
        SolbeTiaApplication.getInstance().setUser(null);
    }

    @Test
    public void messagesTabListsNoticesAndConversationsAndANoticeIsRead() throws Exception {
        Backend.notify(me.id, "到账", "hello notice");
        // The private topic id: a fixed high bit, the smaller user id shifted left 28 bits, then
        // the larger one, so both sides get the same id; for ids 3 and 7 that is
        // 0x4000000030000007.
        long a = Long.parseLong(me.id), b = other.get("id").getAsLong(), p2p = 0x4000000000000000L | Math.min(a, b) << 28 | Math.max(a, b);
        peer.send("35=10|101=" + p2p + "|111=hi there|0=Z");
        // Waits until the server relays the text back to the peer, so the message has gone through
        // before the tab opens.
        until(() -> got.stream().anyMatch(t -> t.contains("111=hi there")));

        // A bare host activity whose controller is kept to walk it through the lifecycle later.
        ActivityController<FragmentActivity> back = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = back.get();
        MessagesFragment tab = new MessagesFragment();
        // commitNow gives the fragment its view straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Both the notice row and the conversation with the other user show an unread count of 1.
        until(() -> text(tab.getView()).contains(RuntimeEnvironment.getApplication().getString(R.string.message_center) + " (1)")
                && text(tab.getView()).contains(other.get("name").getAsString() + " (1)"));

        ((ViewGroup) tab.getView()).getChildAt(0).performClick();
        assertEquals(MsgCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        MsgCenterDetailsActivity.Companion.start(host, 0);
        // Opening category 0's details marks its notices read.
        Robolectric.buildActivity(MsgCenterDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // unreadNotices adds up the unread counts of every category, and -1 on a failed read keeps
        // the wait going.
        until(() -> unreadNotices() == 0);
        back.pause().stop().restart().resume(); // back on the tab, the notice row has no count left
        // A newline directly after the title means no count follows it.
        until(() -> text(tab.getView()).startsWith(RuntimeEnvironment.getApplication().getString(R.string.message_center) + "\n"));
    }

    @Test
    public void messageCenterRefreshEndsWhenItsListIsRefused() throws Exception {
        // Logging out invalidates the token, so the message center's list request is refused.
        exec(new Request.Builder().url(Backend.base() + "/api/users/logout").header("X-Access-Token", me.authentication_token).delete().build());
        MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the looper a second of its own time so the refresh can close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The spinner has closed, well before its 10 s guard, so a pull starts a new refresh.
        assertTrue(((DefSmartRefreshLayout) center.findViewById(R.id.amcsrl_fresh)).autoRefresh());
    }

    @Test
    public void pushedNotificationReachesTheMessagesTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the messages tab.
        main.findViewById(R.id.btn_messages).performClick();
        String center = RuntimeEnvironment.getApplication().getString(R.string.message_center);
        until(() -> text(main.findViewById(R.id.fl_content)).contains(center));
        // Ten rounds of sleeping and running the looper let the first load finish, so the check
        // below proves there is no count before the push.
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertFalse(text(main.findViewById(R.id.fl_content)).contains(center + " (1)"));
        Backend.notify(me.id, "到账", "pushed notice");
        // The count appears only after the pushed notice.
        until(() -> text(main.findViewById(R.id.fl_content)).contains(center + " (1)"));
    }

    @Test
    public void publicTopicSendsAndReceivesButNotEmpty() throws Exception {
        PublicTopicActivity room = Robolectric.buildActivity(PublicTopicActivity.class,
                new Intent().putExtra("topic_id", PUBLIC)).setup().get();
        NimInputPanel input = room.findViewById(R.id.input_layout);
        TextView send = input.getSendMsgBtn();
        // With nothing typed, the send button is not both shown and enabled.
        assertFalse(send.isShown() && send.isEnabled());
        input.getEditText().setText("hello room");
        send.performClick();
        // The peer receives the room message.
        until(() -> got.stream().anyMatch(t -> t.contains("111=hello room")));
        peer.send("35=10|101=" + PUBLIC + "|111=welcome back|0=Z");
        // The peer's frame appears in the room's list.
        until(() -> listed(room.findViewById(R.id.load_more_recycler), "welcome back"));
        // Both the message list and the input have been laid out with a height.
        assertTrue(room.findViewById(R.id.load_more_recycler).getHeight() > 0 && input.getEditText().getHeight() > 0);
        // the member strip lists who is online in the room: this user and the peer
        room.findViewById(R.id.name_layout).performClick();
        RecyclerView members = room.findViewById(R.id.avatar_recycler_view);
        // Waits for the strip's adapter and its two members.
        until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2);
        // typing "@" opens the room's user search, which lists the same two
        input.getEditText().setText("@");
        // Typing "@" starts the user search; that screen is built from the intent the room
        // recorded.
        RecyclerView users = Robolectric.buildActivity(RoomUserSerachActivity.class, shadowOf(room).getNextStartedActivity()).setup().get().findViewById(R.id.recycler_view);
        until(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 2);
    }

    @Test
    public void privateChatSendsAndGetsAReply() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // goIntent records the chat's start request on the host, which is taken from the host
        // next.
        P2PTopicActivity.goIntent(host, other.get("id").getAsString());
        Intent intent = shadowOf(host).getNextStartedActivity();
        P2PTopicActivity chat = Robolectric.buildActivity(P2PTopicActivity.class, intent).setup().get();
        NimInputPanel input = chat.findViewById(R.id.input_layout);
        // The topic id is assigned asynchronously, and the reply below needs it.
        until(() -> chat.getTopicId() != 0);
        input.getEditText().setText("hi friend");
        input.getSendMsgBtn().performClick();
        until(() -> got.stream().anyMatch(t -> t.contains("111=hi friend")));
        // The peer replies on the chat's own topic.
        peer.send("35=10|101=" + chat.getTopicId() + "|111=hi yourself|0=Z");
        until(() -> listed(chat.findViewById(R.id.session_rv), "hi yourself"));
        // Long-pressing the reply's text opens its menu.
        RewardsMoreTest.text(FundsTest.laidOut(chat.findViewById(R.id.session_rv)), "hi yourself").performLongClick(); // forward the reply to the public room
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 转发
        // The forward screen is reached through the start request the menu made.
        FundsTest.next(ForwardActivity.class).findViewById(R.id.chat_new).performClick();
        android.app.Dialog forward = org.robolectric.shadows.ShadowDialog.getLatestDialog(); // the dialog shows the message it sends
        assertEquals("hi yourself", ((TextView) forward.findViewById(R.id.tv_content)).getText().toString());
        forward.findViewById(R.id.tv_send).performClick();
        // Sending opens the public room, where the forwarded text must appear.
        RecyclerView room = FundsTest.next(PublicTopicActivity.class).findViewById(R.id.load_more_recycler);
        until(() -> listed(room, "hi yourself"));
        ServiceListActivity cs = Robolectric.buildActivity(ServiceListActivity.class).setup().get(); // customer service lists its agent
        // One customer-service agent is listed.
        until(() -> cs.getMServiceList().size() == 1);
        FundsTest.laidOut(cs.findViewById(R.id.asl_listview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opens the chat that clicking the agent started.
        View wechat = Robolectric.buildActivity(P2PTopicActivity.class, FundsTest.opened(P2PTopicActivity.class)).setup().get().findViewById(R.id.iv_right);
        // Wider than tall, taken as the control showing its word beside its icon.
        until(() -> wechat.isShown() && wechat.getWidth() > wechat.getHeight()); // the agent's chat shows its WeChat control with its word
        wechat.performClick(); // its dialog shows the agent's WeChat number and QR code
        android.app.Dialog wx = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        until(() -> ((TextView) wx.findViewById(R.id.tv_wechat_id)).getText().toString().endsWith(": solbetia_kf") && ((android.widget.ImageView) wx.findViewById(R.id.iv_wechat)).getDrawable() != null);
    }

    @Test
    public void voiceReleasedBeforeTheRecorderStartsRecordsNothing() throws Exception {
        // The recorder needs both permissions before holding the button does anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        P2PTopicActivity.goIntent(host, other.get("id").getAsString());
        P2PTopicActivity chat = Robolectric.buildActivity(P2PTopicActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        until(() -> chat.getTopicId() != 0);
        // Switches the input to voice so the hold-to-talk button is available.
        chat.findViewById(R.id.ico_voice).performClick();
        View talk = chat.findViewById(R.id.tv_hold_to_talk);
        talk.performLongClick(); // the recorder starts in the background
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)); // released before it reports the start
        // Gives the background start time to report back; by then the release must already have
        // stopped it.
        for (int i = 0; i < 10; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(View.GONE, chat.findViewById(R.id.voice_view).getVisibility()); // no recording overlay, nothing recording
    }

    @Test
    public void redPacketIsSentOpenedAndListed() throws Exception {
        RedPacketSendActivity sender = Robolectric.buildActivity(RedPacketSendActivity.class,
                new Intent().putExtra("topic_id", PUBLIC)).setup().get();
        // Sending with empty fields must send nothing; the single 35=92 frame counted below shows
        // it did not.
        sender.findViewById(R.id.tv_send).performClick();
        ((EditText) sender.findViewById(R.id.et_amount)).setText("5");
        ((EditText) sender.findViewById(R.id.et_qty)).setText("2");
        sender.findViewById(R.id.tv_send).performClick();
        until(() -> got.stream().anyMatch(t -> t.startsWith("35=92|") && t.contains("redPacketID")));
        assertEquals(1, got.stream().filter(t -> t.startsWith("35=92|")).count());
        String msg = got.stream().filter(t -> t.startsWith("35=92|")).findFirst().get();
        // Pulls the hexadecimal redPacketID value out of the frame's text.
        String uuid = msg.replaceAll(".*\"redPacketID\":\"([0-9a-f]+)\".*", "$1");

        RedPacketModel.RedPacketBean bean = new RedPacketModel.RedPacketBean();
        bean.uuid = uuid;
        bean.remaining_qty = 2;
        // The bean is built by hand with the sent packet's uuid and an empty user, which is enough
        // for the dialog to show it.
        bean.user = new RedPacketModel.RedPacketBean.RedPacketUser();
        RedPacketDialog dialog = new RedPacketDialog(sender);
        dialog.showPacket(bean);
        dialog.show();
        dialog.findViewById(R.id.iv_open).performClick();
        // Waits until the user's red packet transactions mention the packet; a failed read counts
        // as not yet.
        until(() -> { try { return call("/api/red_packet_transactions", me.authentication_token).toString().contains(uuid); } catch (Exception e) { return false; } });

        RedPacketRecordActivity records = Robolectric.buildActivity(RedPacketRecordActivity.class).setup().get();
        TextView sent = records.findViewById(R.id.tv_send_amount), received = records.findViewById(R.id.tv_received_amount);
        until(() -> sent.length() > 0 && received.length() > 0);
        // Sent shows the 5 amount to two places.
        assertEquals("5.00", sent.getText().toString());
        assertTrue(Double.parseDouble(received.getText().toString()) > 0);
    }

    private int unreadNotices() {
        int n = 0;
        try {
            for (com.google.gson.JsonElement e : call("/api/notifications/menus", me.authentication_token).getAsJsonArray("notifications"))
                n += e.getAsJsonObject().get("new_category_unread_cnt").getAsInt();
        } catch (Exception e) {
            return -1;
        }
        return n;
    }

    /** A new user, signed in to the app as its login screen would leave it. */
    static UserModel login(String phone) throws Exception {
        // The registration response is read into the app's user model.
        UserModel user = new Gson().fromJson(register(phone), UserModel.class);
        // Adds the socket login token the app expects on its user.
        user.th_user_token = call("/api/accounts", user.authentication_token).get("th_token").getAsString();
        SolbeTiaApplication.getInstance().setUser(user);
        return user;
    }

    static JsonObject register(String phone) throws Exception {
        post("/api/users/send_code", "phone", phone);
        // Registration needs the code the backend recorded after send_code.
        return post("/api/users", "phone", phone, "phone_code", Backend.lastCode(phone), "password", "secret1").getAsJsonObject("user");
    }

    static JsonObject post(String path, String... kv) throws Exception {
        FormBody.Builder f = new FormBody.Builder();
        // Arguments are key, value pairs; an odd count fails on the last key.
        for (int i = 0; i < kv.length; i += 2) f.add(kv[i], kv[i + 1]);
        return exec(new Request.Builder().url(Backend.base() + path).post(f.build()).build());
    }

    static JsonObject call(String path, String token) throws Exception {
        // A GET carrying the token in X-Access-Token.
        return exec(new Request.Builder().url(Backend.base() + path).header("X-Access-Token", token).build());
    }

    static JsonObject exec(Request r) throws Exception {
        try (okhttp3.Response res = HTTP.newCall(r).execute()) {
            // The body is parsed as a JSON object; try-with-resources closes the response, and a
            // body that is not an object throws.
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    /** Whether the chat list of a topic screen holds a message with this text. */
    static boolean listed(RecyclerView list, String content) {
        // Compares whole message contents in the adapter's data, not what is on screen, and skips
        // entries with no message model.
        for (TopicMsgEntity e : ((TopicAdapter) list.getAdapter()).getData()) if (e.msgModel != null && content.equals(e.msgModel.content)) return true;
        return false;
    }

    static String text(View v) {
        if (v == null) return "";
        // Each TextView adds its text and a newline, and children follow depth first.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void until(BooleanSupplier c) throws InterruptedException {
        // Up to 300 rounds, each sleeping 50 ms and moving the main looper on 50 ms, which is
        // about 15 s of real time.
        for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more at the end, so the test fails if the condition never came true.
        assertTrue(c.getAsBoolean());
    }
}
