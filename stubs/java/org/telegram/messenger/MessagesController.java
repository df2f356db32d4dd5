package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * Stand-in for the Telegram client's MessagesController, one per account. It keeps no cache of
 * users and chats; logging out ends the account's sign-in in the ConnectionsManager stand-in.
 */
public class MessagesController {
    public static final MessagesController[] Instance = new MessagesController[3];

    private final int currentAccount;

    private MessagesController(int num) {
        currentAccount = num;
    }

    public static synchronized MessagesController getInstance(int num) {
        if (Instance[num] == null) {
            Instance[num] = new MessagesController(num);
        }
        return Instance[num];
    }

    /**
     * Empty, unlike the real controller, which caches the chats so later lookups find them.
     */
    public void putChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
    }

    public void performLogout(int type) {
        ConnectionsManager.getInstance(currentAccount).logout();
    }
}
