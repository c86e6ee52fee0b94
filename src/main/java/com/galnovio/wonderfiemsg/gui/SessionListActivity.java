/*
 * Lists the kept push messages in a plain ListView filled by MessageAdapter. load reads
 * MsgTrigger's stored list afresh and sets a new adapter each time, so the view shows the current
 * member's messages newest first. The list loads once in onCreate and again on each ACTION_REFRESH
 * broadcast, until onDestroy unregisters the receiver.
 */
package com.galnovio.wonderfiemsg.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.galnovio.wonderfie.apn.adapter.MessageAdapter;
import com.galnovio.wonderfie.apn.model.ApnMessage;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfiemsg.MsgTrigger;

import java.util.List;

/**
 * The message list a push notification opens: the kept messages in a MessageAdapter, reloaded
 * when ApnDelegate announces new ones.
 */
public class SessionListActivity extends Activity {

    /**
     * Senders must broadcast this exact action string for an open list to reload.
     */
    static final String ACTION_REFRESH = "com.galnovio.wonderfie.action.apn.notifymsg.refresh";

    private ListView listView;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        load();
        // Registered after listView exists, so a refresh arriving at once can already call load.
        BaseActivity.registerAppReceiver(this, refreshReceiver, new IntentFilter(ACTION_REFRESH));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void load() {
        List<ApnMessage> messages = MsgTrigger.getMessages();
        listView.setAdapter(new MessageAdapter(this, messages));
    }
}
