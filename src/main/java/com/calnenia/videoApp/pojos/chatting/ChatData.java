/*
 * Holds per-thread entries and chat messages, each map keyed by string.
 */
package com.calnenia.videoApp.pojos.chatting;

import java.util.HashMap;

public class ChatData {
    public HashMap<String, BlockedUser> threads;
    public HashMap<String, ChatDetails> value;

    public ChatData() {
    }
}
