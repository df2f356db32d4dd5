package org.telegram.tgnet;

/**
 * Stand-in for the base of every Telegram API object.
 */
public class TLObject {
}
