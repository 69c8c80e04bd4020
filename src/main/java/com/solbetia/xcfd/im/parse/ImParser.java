package com.solbetia.xcfd.im.parse;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.event2.EventCode;
import com.solbetia.xcfd.event2.MessageTypeEvent;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.base.TopicType;
import com.solbetia.xcfd.im.cache.ImUserInfo;
import com.solbetia.xcfd.im.cache.ImUserUtil;
import com.solbetia.xcfd.im.cache.P2PMsgModel;
import com.solbetia.xcfd.im.model.AdminModel;
import com.solbetia.xcfd.im.model.ErrorMsgModel;
import com.solbetia.xcfd.im.model.MsgListModel;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.im.model.PersonalModel;
import com.solbetia.xcfd.im.model.PersonalModelWrapper;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.TopicList;
import com.solbetia.xcfd.im.model.TopicModel;
import com.solbetia.xcfd.im.util.TopicHelp;
import com.solbetia.xcfd.im.util.UnReadUtil;
import com.solbetia.xcfd.im.util.UserHelp;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Parses the IM socket's records ("35=type|tag=value|...|0=Z", lists as a JSON array of
 * tag-keyed objects under tag 914) into the tag-keyed models and
 * hands them on, in order, on the main thread: state goes to TopicHelp, UserHelp, UnReadUtil and
 * ImUserUtil, events to RxBus.
 */
public class ImParser {

    private static final String TAG = "ImParser";
    private static final String LIST = "914";
    private static final Pattern FIELDS = Pattern.compile("\\|(?=[0-9A-Za-z]+=)");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Enums travel as their ordinal (or their name).
     */
    private static final TypeAdapterFactory ENUMS = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            if (!raw.isEnum()) {
                return null;
            }
            Object[] values = raw.getEnumConstants();
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    out.value(value == null ? null : ((Enum<?>) value).name());
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    String s = in.nextString();
                    for (Object value : values) {
                        if (((Enum<?>) value).name().equals(s)) {
                            return (T) value;
                        }
                    }
                    int i = NumberUtils.toInt(s, -1);
                    return i >= 0 && i < values.length ? (T) values[i] : null;
                }
            };
        }
    };
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(ENUMS).create();

    public static void fix2Object(String text) {
        JsonObject record = parse(text);
        if (record == null) {
            Logger.logError(TAG, "not a record: " + text);
            return;
        }
        MAIN.post(() -> {
            try {
                dispatch(record);
            } catch (RuntimeException e) {
                Logger.logError(TAG, "bad record: " + text + " " + e);
            }
        });
    }

    /**
     * Tags to values; a value runs to the next "|tag=". Tag 914 holds JSON.
     */
    static JsonObject parse(String text) {
        if (text == null || !text.startsWith("35=") || !text.endsWith("|0=Z")) {
            return null;
        }
        JsonObject record = new JsonObject();
        for (String field : FIELDS.split(text.substring(0, text.length() - 4))) {
            int eq = field.indexOf('=');
            String tag = field.substring(0, eq);
            String value = field.substring(eq + 1);
            record.add(tag, LIST.equals(tag) ? JsonParser.parseString(value) : new JsonPrimitive(value));
        }
        return record;
    }

    private static <T> List<T> list(JsonObject record, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        JsonElement items = record.get(LIST);
        if (items instanceof JsonArray) {
            for (JsonElement item : (JsonArray) items) {
                list.add(GSON.fromJson(item, clazz));
            }
        }
        return list;
    }

    private static long topic(JsonObject record) {
        return record.has("101") ? record.get("101").getAsLong() : 0;
    }

    private static void post(Object event) {
        RxBus.getInstance().post(event);
    }

    static void dispatch(JsonObject record) {
        if (record.has("1")) {
            post(GSON.fromJson(record, ErrorMsgModel.class));
            return;
        }
        MessageType type = MessageType.fromValue(record.get("35").getAsInt());
        if (type == null) {
            return;
        }
        if (type.isMsgType()) {
            MsgModel msg = GSON.fromJson(record, MsgModel.class);
            if (msg.type == 0) {
                msg.type = type.getValue();
            }
            onMessage(msg);
            return;
        }
        switch (type) {
            case INIT_LOAD:
            case FETCH_ABOVE:
            case FETCH_AFTER:
            case LIST_ONLINE:
                if (record.has("916")) {
                    TopicHelp.setOnlineCount(topic(record), record.get("916").getAsInt());
                }
                post(new MsgListModel(type, topic(record), list(record, MsgModel.class)));
                break;
            case ENTER_TOPIC:
            case LEAVE_TOPIC:
                TopicHelp.setOnlineCount(topic(record), record.get("916").getAsInt());
                break;
            case LIST_TOPIC:
                onTopics(GSON.fromJson(record, TopicList.class).topics);
                break;
            case LIST_CUSTOMER:
                post(new ValueEvent<>(EventCode.TYPE_LIVE_CUSTOMER, GSON.fromJson(record, TopicList.class)));
                break;
            case QUERY_TOPIC:
                if (TopicType.map(topic(record)) != TopicType.PERSON_LIVE_CHANNEL) {
                    TopicHelp.putTopic(GSON.fromJson(record, TopicModel.class));
                    break;
                }
                // a personal live channel's reply goes on as a PersonalModel
            case UPDATE_PERSONAL_LIVE_WEL_WORDS:
            case UPDATE_PERSONAL_LIVE_DESC:
            case SWITCH_PERSONAL_LIVE:
                PersonalModel personal = GSON.fromJson(record, PersonalModel.class);
                personal.mMessageType = type;
                post(personal);
                break;
            case LIST_TOP_PERSONAL_LIVE_TOPICS:
                List<PersonalModel> personals = list(record, PersonalModel.class);
                TopicHelp.setPersonalList(personals);
                post(new PersonalModelWrapper(personals));
                break;
            case QUERY_PROFILE:
                ImUserUtil.get().saveUserInfo(list(record, ImUserInfo.class));
                post(new MessageTypeEvent(type));
                break;
            case LIST_ADMIN:
                List<AdminModel> admins = list(record, AdminModel.class);
                UserHelp.setAdmins(admins);
                Set<String> ids = new HashSet<>();
                for (AdminModel admin : admins) {
                    if (ImUserUtil.get().getImUserInfo(admin.userId) == null) {
                        ids.add(admin.userId);
                    }
                }
                if (!ids.isEmpty()) {
                    UserHelp.queryProfile(ids);
                }
                post(new MessageTypeEvent(type));
                break;
            case QUERY_ADMIN_PROFILE:
            case UPDATE_ADMIN_WX_QR_CODE:
            case UPDATE_ADMIN_WX_NUMBER:
                AdminModel admin = GSON.fromJson(record, AdminModel.class);
                UserHelp.putAdmin(admin);
                post(admin);
                post(new MessageTypeEvent(type));
                break;
            case LIST_ADMIN_TIPS:
            case UPDATE_ADMIN_TIPS:
                String tips = record.has("111") ? record.get("111").getAsString() : "";
                SolbeTiaApplication.getInstance().setSelectedItems(
                        tips.isEmpty() ? null : Arrays.asList(StringUtils.splitByWholeSeparator(tips, "//")));
                break;
            case LIST_ADMIN_FAQ_TOP20:
                SolbeTiaApplication.getInstance().setRobotMessages(list(record, RobotMsg.class));
                break;
            default:
                break;
        }
    }

    private static void onTopics(List<TopicModel> topics) {
        TopicHelp.setTopics(topics);
        UnReadUtil.setTopics(topics);
        if (topics == null) {
            return;
        }
        List<P2PMsgModel> rows = new ArrayList<>();
        List<ImUserInfo> users = new ArrayList<>();
        for (TopicModel model : topics) {
            if (isConversation(model.topicID) && model.p2pUserID != null) {
                rows.add(model.toP2PMsgModel());
                users.add(model.toImUserInfo());
            }
        }
        ImUserUtil.get().saveP2PTopic(rows);
        ImUserUtil.get().saveUserInfo(users);
    }

    private static boolean isConversation(long topicId) {
        TopicType type = TopicType.map(topicId);
        return type == TopicType.P2P || type == TopicType.CUS_SVC;
    }

    /**
     * A chat message: topic state, unread count and, for P2P and customer service, the
     * conversation row (and the sender's profile) are updated before it is posted.
     */
    private static void onMessage(MsgModel msg) {
        TopicHelp.onMessage(msg);
        UnReadUtil.onMessage(msg);
        if (isConversation(msg.topicID)) {
            UserModel user = SolbeTiaApplication.getInstance().getUserModel();
            if (user != null && StringUtils.equals(user.id, msg.sender)) {
                P2PMsgModel row = ImUserUtil.get().getP2PTopic(msg.topicID);
                if (row != null) {
                    row.realmSet$content(msg.getSimContent());
                    row.realmSet$timestamp(msg.getTimestamp());
                    ImUserUtil.get().saveP2PTopic(row);
                }
            } else {
                if (msg.name != null) {
                    ImUserUtil.get().saveUserInfo(msg.toImUserInfo());
                }
                ImUserUtil.get().saveP2PTopic(msg.toP2PMsgModel());
            }
        }
        post(msg);
    }
}
