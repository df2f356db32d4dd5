package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * Stand-in for the Telegram client's local database: this host keeps nothing on disk, so the
 * writes the app makes are accepted and dropped.
 */
public class MessagesStorage {
    private static final MessagesStorage instance = new MessagesStorage();

    public static MessagesStorage getInstance(int num) {
        return instance;
    }

    /**
     * Empty, whereas the real storage writes these to its database.
     */
    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
    }
}
