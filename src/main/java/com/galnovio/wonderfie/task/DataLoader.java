package com.galnovio.wonderfie.task;

import android.app.Activity;
import android.os.Message;

import com.galnovio.wonderfie.image.ActionCallback;

/**
 * Loads data by id and hands it to a callback as the message's obj; a cache-enabled request is
 * loaded once and then answered from memory.
 */
public abstract class DataLoader {

    protected final Activity activity;
    private final java.util.Map<Integer, Object> cache = new java.util.HashMap<Integer, Object>();

    public DataLoader(Activity activity) {
        this.activity = activity;
    }

    protected abstract Object loadData(int id, RequestParams params);

    public void load(int id, RequestParams params, ActionCallback callback) {
        Object data = params.isCacheEnabled() ? cache.get(id) : null;
        if (data == null) {
            data = loadData(id, params);
            if (params.isCacheEnabled()) {
                cache.put(id, data);
            }
        }
        Message msg = Message.obtain();
        msg.obj = data;
        callback.onAction(msg);
    }
}
