package org.telegram.tgnet;

/**
 * Stand-in for the Telegram client's request callback: the response, or the error.
 */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_buffer error);
}
