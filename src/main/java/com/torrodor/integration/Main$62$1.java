/*
 * Keeps the live chat polling going. On success it replaces the adapter items and asks for message
 * 101 again after 5 seconds; on failure it waits 15 seconds instead.
 */
package com.torrodor.integration;

import com.torrodor.live.ChatMessage;
import com.torrodor.live.LiveAction;

import java.util.List;

final class Main$62$1 implements LiveAction.ChatCallback {
    final Main$62 outer;

    Main$62$1(Main$62 outer) {
        this.outer = outer;
    }

    public final void onFailure() {
        this.outer.main.liveHandler.sendEmptyMessageDelayed(101, 15000L);
    }

    public final void onMessages(List<ChatMessage> messages) {
        this.outer.main.liveOptionAdapter.setItems(messages);
        this.outer.main.liveHandler.sendEmptyMessageDelayed(101, 5000L);
    }
}
