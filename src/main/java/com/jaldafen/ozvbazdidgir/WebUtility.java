/*
 * Each factory builds a parameter map and a PostRequest for one server path; none of them runs it,
 * so the caller sets a callback and calls run. Apart from getReqLogin, every request takes tg_id
 * and phone from the stored preferences through userParams, so it is only meaningful after sign-in
 * has stored them. The Context arguments are not read by these bodies. The member and view orders
 * share orderParams and differ only in their extra keys and path.
 */
package com.jaldafen.ozvbazdidgir;

import android.content.Context;
import android.text.TextUtils;

import com.jaldafen.ozvbazdidgir.adapter_data.SelectCountPostData;
import com.jaldafen.ozvbazdidgir.adapter_data.UserNeedMemberData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests to the app's server. Each carries the user's tg_id and phone.
 */
public class WebUtility {

    /**
     * A new map on every call, so keys added for one request never leak into another.
     */
    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tg_id", GlobalFunctions.getUserId());
        params.put("phone", GlobalFunctions.getPhone());
        return params;
    }

    /**
     * Registers the Telegram user who has just signed in; tg_id and phone are not stored yet.
     */
    public static PostRequest getReqLogin(Context context, String tg_id, String phone, String username) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tg_id", tg_id);
        params.put("phone", phone);
        params.put("username", username);
        return new PostRequest("users/login.php", params);
    }

    /**
     * type is "ozv" for member orders and "viw" for view orders.
     */
    public static PostRequest getReqGetHistoryGetOzv(Context context, String type) {
        Map<String, String> params = userParams();
        params.put("type", type);
        return new PostRequest("users/history.php", params);
    }

    public static PostRequest getReqDelChGetOzv(Context context, String ch_id, String error) {
        // The caller's error text goes to the server with the channel id.
        Map<String, String> params = userParams();
        params.put("ch_id", ch_id);
        params.put("error", error);
        return new PostRequest("users/del_ch.php", params);
    }

    /**
     * An order of value members or views for a channel; ch is the serialized chat and curent its
     * current count.
     */
    private static Map<String, String> orderParams(String ch_id, String value, String ch_username, String ch_title, String ch, String curent) {
        Map<String, String> params = userParams();
        params.put("ch_id", ch_id);
        params.put("value", value);
        params.put("ch_username", ch_username);
        params.put("ch_title", ch_title);
        params.put("ch", ch);
        params.put("curent", curent);
        return params;
    }

    public static PostRequest getReqGetOzv(Context context, String ch_id, String value, String ch_username, String ch_title, String ch, String curent, String pl) {
        // Member orders add only "pl" to the shared parameters.
        Map<String, String> params = orderParams(ch_id, value, ch_username, ch_title, ch, curent);
        params.put("pl", pl);
        return new PostRequest("users/order_member.php", params);
    }

    public static PostRequest getReqGetView(Context context, String ch_id, String value, String ch_username, String ch_title, String ch, String curent, String post_id, String post_msg, SelectCountPostData countPost) {
        // View orders add the post's id and text and the view count from countPost.
        Map<String, String> params = orderParams(ch_id, value, ch_username, ch_title, ch, curent);
        params.put("post_id", post_id);
        params.put("post_msg", post_msg);
        params.put("post_count", countPost.viewCount);
        return new PostRequest("users/order_view.php", params);
    }

    public static PostRequest getReqGetBuyCoins(Context context) {
        return new PostRequest("users/coins.php", userParams());
    }

    public static PostRequest getReqGetLogBuyCoin(Context context) {
        return new PostRequest("users/log_buy.php", userParams());
    }

    public static PostRequest getReqGetLogGetLike(Context context) {
        return new PostRequest("users/log_order.php", userParams());
    }

    public static PostRequest getReqGetLogUnFollow(Context context) {
        return new PostRequest("users/log_unfollow.php", userParams());
    }

    public static PostRequest getReqContactUs(Context context) {
        return new PostRequest("users/contact.php", userParams());
    }

    /**
     * Channels with open member orders of other users that this user has not joined.
     */
    public static PostRequest getReqGetChannelsJoin(Context context) {
        return new PostRequest("users/channels.php", userParams());
    }

    /**
     * Reports a join of the channel of order ch.id; the reply carries the new balance in "cc".
     */
    public static PostRequest getReqJoinedChannel(Context context, UserNeedMemberData ch) {
        Map<String, String> params = userParams();
        // Sends both the order id and the channel id, so the server can match the join to an
        // order.
        params.put("id", ch.id);
        params.put("ch_id", ch.ch_id);
        return new PostRequest("users/join.php", params);
    }

    /**
     * The user's pending notifications; the reply's "data" holds rows {id, title, content, action, params}.
     */
    public static PostRequest getReqGetNotifications(Context context) {
        return new PostRequest("users/notifications.php", userParams());
    }

    /**
     * Drops the notifications with these ids, once shown.
     */
    public static PostRequest getReqDelNotifications(Context context, List<String> ids) {
        Map<String, String> params = userParams();
        // The ids are joined with commas, so ["4", "9"] becomes "4,9" and an empty list becomes an
        // empty string.
        params.put("ids", TextUtils.join(",", ids));
        return new PostRequest("users/del_notifications.php", params);
    }

    public static String getReqsrd(int n) {
        return "";
    }

    public static String generatetime(String session_key, String account_name, String rand) {
        return session_key + account_name + rand;
    }
}
