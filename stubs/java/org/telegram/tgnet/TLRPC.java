package org.telegram.tgnet;

import java.util.ArrayList;

/**
 * Stand-in for the Telegram API types the app names, with the fields it reads and writes. Only a
 * Chat is serialized, as the screens hand one to the next that way.
 */
public class TLRPC {

    /** An error answer; text is the API's error code, such as USERNAME_INVALID. */
    public static class TL_buffer extends TLObject {
        public String text;

        public TL_buffer(String text) {
            this.text = text;
        }
    }

    public static class FileLocation extends TLObject {
        public long volume_id;
        public int local_id;
    }

    public static class ChatPhoto extends TLObject {
        public FileLocation photo_small;
    }

    public static class Chat extends TLObject {
        public static final int constructor = 0x2d85832c;

        public long id;
        public long access_hash;
        public String title;
        public String username;
        public ChatPhoto photo;

        /** Returns null, or throws when exception is set, for a constructor that is not a Chat's. */
        public static Chat TLdeserialize(SerializedData stream, int constructor, boolean exception) {
            if (constructor != Chat.constructor) {
                if (exception) {
                    throw new RuntimeException(String.format("can't parse magic %x in Chat", constructor));
                }
                return null;
            }
            Chat chat = new Chat();
            chat.id = stream.readInt64(exception);
            chat.access_hash = stream.readInt64(exception);
            chat.title = stream.readString(exception);
            chat.username = stream.readString(exception);
            return chat;
        }

        public void serializeToStream(SerializedData stream) {
            stream.writeInt32(constructor);
            stream.writeInt64(id);
            stream.writeInt64(access_hash);
            stream.writeString(title);
            stream.writeString(username);
        }
    }

    public static class User extends TLObject {
        public long id;
        public String username;
        public String phone;
    }

    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_contacts_resolveUsername extends TLObject {
        public String username;
    }

    public static class TL_contacts_resolvedPeer extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_inputChannel extends TLObject {
        public long channel_id;
        public long access_hash;
    }

    public static class TL_channels_getFullChannel extends TLObject {
        public TL_inputChannel channel;
    }

    public static class TL_chatInviteExported extends TLObject {
        public String link;
    }

    public static class ChatFull extends TLObject {
        public int participants_count;
        public TL_chatInviteExported exported_invite;
    }

    public static class TL_messages_chatFull extends TLObject {
        public ChatFull full_chat = new ChatFull();
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    public static class TL_channels_joinChannel extends TLObject {
        public TL_inputChannel channel;
    }

    /** The answer to a join: the joined channel. */
    public static class TL_updates extends TLObject {
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** Sign-in by phone number; this host sends no code to confirm. */
    public static class TL_auth_signIn extends TLObject {
        public String phone_number;
    }

    public static class TL_auth_authorization extends TLObject {
        public User user;
    }
}
