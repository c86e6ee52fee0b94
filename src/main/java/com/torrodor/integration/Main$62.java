/*
 * Drives two loops for a live session that schedule themselves, both active only while liveActive
 * and liveConnecting are true. Message 101 fetches chat messages, and the fetch callback posts the
 * next 101. Message 102 shows the oldest queued text and posts itself again after 1.5 seconds.
 * While either flag is false, messages are dropped without being rescheduled, which ends both
 * loops.
 */
package com.torrodor.integration;

import android.os.Handler;
import android.os.Message;


final class Main$62 extends Handler {
    final Main main;

    Main$62(Main main) {
        this.main = main;
    }

    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if(this.main.liveActive && this.main.liveConnecting) {
            switch(message.what) {
                case 101:
                    if(this.main.liveAction != null && this.main.liveOptionAdapter != null) {
                        this.main.liveAction.fetchChatMessages(new Main$62$1(this));
                    }

                    if(this.main.liveAction != null) {
                        this.main.liveAction.onChatMessages(this.main.liveItemList);
                    }
                    break;
                case 102:
                    // Holding the list's monitor makes the size check, the read and the removal of
                    // the head item one step, as seen by other code that locks the same list.
                    synchronized(this.main.liveItemList) {
                        if(this.main.liveItemList.size() != 0) {
                            String text;
                            if((text = this.main.liveItemList.get(0).getText()) != null) {
                                this.main.reactionController.showReaction(text);
                            }

                            this.main.liveItemList.remove(0);
                        }
                    }

                    // Rescheduled even when the list is empty, so the loop keeps polling.
                    this.main.liveHandler.sendEmptyMessageDelayed(102, 1500L);
                    break;
                default:
                    break;
            }
        }

    }
}
