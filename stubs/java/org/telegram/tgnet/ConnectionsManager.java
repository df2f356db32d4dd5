package org.telegram.tgnet;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for the Telegram client's connection to Telegram's servers, which this machine can't
 * reach. It answers the requests the app sends from a directory of channels and users kept in a
 * JSON file (stubs/telegram-directory.json, or the path in the system property
 * telegram.directory), the way the servers would: search, resolve, the full channel, a join with
 * an hourly cap, and sign-in by phone number. Answers come back on the UI thread. Joins and new
 * users are kept in memory; the signed-in user of each account in the app's preferences.
 */
public class ConnectionsManager {
    public static final int RequestFlagFailOnServerErrors = 2;

    private static final ConnectionsManager[] Instance = new ConnectionsManager[3];
    private static JSONObject directory;
    private static final HashMap<Long, ArrayList<Long>> joinTimes = new HashMap<>();

    private final int currentAccount;

    private ConnectionsManager(int num) {
        currentAccount = num;
    }

    public static synchronized ConnectionsManager getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new ConnectionsManager(num);
        }
        return Instance[num];
    }

    private static class ApiError extends Exception {
        ApiError(String text) {
            super(text);
        }
    }

    /**
     * Always returns 0 and ignores the flags, where the real manager returns a request token and
     * acts on them. The answer is computed at once and its delegate is posted to the UI thread,
     * whereas the real client calls the delegate from its network thread.
     */
    public int sendRequest(TLObject object, final RequestDelegate completionBlock, int flags) {
        TLObject response = null;
        TLRPC.TL_buffer error = null;
        try {
            synchronized (ConnectionsManager.class) {
                response = answer(object);
            }
        } catch (ApiError e) {
            error = new TLRPC.TL_buffer(e.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException("bad Telegram directory", e);
        }
        final TLObject res = response;
        final TLRPC.TL_buffer err = error;
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                completionBlock.run(res, err);
            }
        });
        return 0;
    }

    /** Ends this account's sign-in. */
    public void logout() {
        prefs().edit().remove("user" + currentAccount).commit();
    }

    /** The posts of a channel, newest first, as {id, text, views}; empty for an unknown one. */
    public JSONArray getChannelPosts(String username) {
        synchronized (ConnectionsManager.class) {
            try {
                JSONObject channel = find("channels", "username", username);
                return channel == null ? new JSONArray() : channel.getJSONArray("posts");
            } catch (JSONException e) {
                throw new IllegalStateException("bad Telegram directory", e);
            }
        }
    }

    /**
     * Only these five request types are answered, all from the JSON directory. Any other request
     * fails with METHOD_NOT_SUPPORTED instead of reaching a server.
     */
    private TLObject answer(TLObject request) throws ApiError, JSONException {
        if (request instanceof TLRPC.TL_contacts_search) {
            TLRPC.TL_contacts_search req = (TLRPC.TL_contacts_search) request;
            TLRPC.TL_contacts_found res = new TLRPC.TL_contacts_found();
            String q = req.q.toLowerCase();
            JSONArray channels = directory().getJSONArray("channels");
            JSONArray users = directory().getJSONArray("users");
            for (int i = 0; i < channels.length() && res.chats.size() < req.limit; i++) {
                if (channels.getJSONObject(i).getString("username").toLowerCase().contains(q)) {
                    res.chats.add(chat(channels.getJSONObject(i)));
                }
            }
            for (int i = 0; i < users.length() && res.chats.size() + res.users.size() < req.limit; i++) {
                if (users.getJSONObject(i).getString("username").toLowerCase().contains(q)) {
                    res.users.add(user(users.getJSONObject(i)));
                }
            }
            return res;
        }
        if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            String username = ((TLRPC.TL_contacts_resolveUsername) request).username;
            if (username == null || !username.matches("[a-zA-Z][a-zA-Z0-9_]{3,31}")) {
                throw new ApiError("USERNAME_INVALID");
            }
            TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
            JSONObject channel = find("channels", "username", username);
            JSONObject user = find("users", "username", username);
            if (channel != null) {
                res.chats.add(chat(channel));
            } else if (user != null) {
                res.users.add(user(user));
            } else {
                throw new ApiError("USERNAME_NOT_OCCUPIED");
            }
            return res;
        }
        if (request instanceof TLRPC.TL_channels_getFullChannel) {
            JSONObject channel = channel(((TLRPC.TL_channels_getFullChannel) request).channel);
            TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
            res.full_chat.participants_count = channel.getInt("members");
            res.full_chat.exported_invite = new TLRPC.TL_chatInviteExported();
            res.full_chat.exported_invite.link = channel.getString("invite");
            res.chats.add(chat(channel));
            return res;
        }
        if (request instanceof TLRPC.TL_channels_joinChannel) {
            long userId = prefs().getLong("user" + currentAccount, 0);
            if (userId == 0) {
                throw new ApiError("AUTH_KEY_UNREGISTERED");
            }
            JSONObject channel = channel(((TLRPC.TL_channels_joinChannel) request).channel);
            JSONArray members = channel.getJSONArray("joined");
            for (int i = 0; i < members.length(); i++) {
                if (members.getLong(i) == userId) {
                    throw new ApiError("USER_ALREADY_PARTICIPANT");
                }
            }
            long now = System.currentTimeMillis();
            ArrayList<Long> times = joinTimes.get(userId);
            if (times == null) {
                times = new ArrayList<>();
                joinTimes.put(userId, times);
            }
            for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
                if (it.next() <= now - 3600000) {
                    it.remove();
                }
            }
            // The wait here comes from the directory's join_cap_per_hour over a sliding hour, not
            // from a server. With a cap of 2 and the older join 40 minutes ago, 1,200,000 ms
            // remain, giving FLOOD_WAIT_1201.
            if (times.size() >= directory().getInt("join_cap_per_hour")) {
                throw new ApiError("FLOOD_WAIT_" + ((times.get(0) + 3600000 - now) / 1000 + 1));
            }
            times.add(now);
            members.put(userId);
            channel.put("members", channel.getInt("members") + 1);
            TLRPC.TL_updates res = new TLRPC.TL_updates();
            res.chats.add(chat(channel));
            return res;
        }
        // No verification code or hash is checked. An unknown number gets a new user with the next
        // free id, where the real server would require sign-up first.
        if (request instanceof TLRPC.TL_auth_signIn) {
            String phone = ((TLRPC.TL_auth_signIn) request).phone_number;
            if (phone == null || !phone.matches("[0-9]{7,15}")) {
                throw new ApiError("PHONE_NUMBER_INVALID");
            }
            JSONObject user = find("users", "phone", phone);
            if (user == null) {
                JSONArray users = directory().getJSONArray("users");
                long id = 1;
                for (int i = 0; i < users.length(); i++) {
                    id = Math.max(id, users.getJSONObject(i).getLong("id") + 1);
                }
                user = new JSONObject().put("id", id).put("username", "user" + id).put("phone", phone);
                users.put(user);
            }
            prefs().edit().putLong("user" + currentAccount, user.getLong("id")).commit();
            TLRPC.TL_auth_authorization res = new TLRPC.TL_auth_authorization();
            res.user = user(user);
            return res;
        }
        throw new ApiError("METHOD_NOT_SUPPORTED");
    }

    private static SharedPreferences prefs() {
        return ApplicationLoader.applicationContext.getSharedPreferences("tgnet", Context.MODE_PRIVATE);
    }

    private static JSONObject directory() throws JSONException {
        if (directory == null) {
            String path = System.getProperty("telegram.directory", "stubs/telegram-directory.json");
            try {
                directory = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("can't read the Telegram directory " + path, e);
            }
        }
        return directory;
    }

    private static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = directory().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equalsIgnoreCase(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject channel(TLRPC.TL_inputChannel input) throws ApiError, JSONException {
        JSONObject channel = find("channels", "id", Long.toString(input.channel_id));
        if (channel == null || channel.getLong("access_hash") != input.access_hash) {
            throw new ApiError("CHANNEL_INVALID");
        }
        return channel;
    }

    private static TLRPC.Chat chat(JSONObject channel) throws JSONException {
        TLRPC.Chat chat = new TLRPC.Chat();
        chat.id = channel.getLong("id");
        chat.access_hash = channel.getLong("access_hash");
        chat.title = channel.getString("title");
        chat.username = channel.getString("username");
        return chat;
    }

    private static TLRPC.User user(JSONObject user) throws JSONException {
        TLRPC.User res = new TLRPC.User();
        res.id = user.getLong("id");
        res.username = user.getString("username");
        res.phone = user.getString("phone");
        return res;
    }
}
