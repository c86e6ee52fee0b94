package com.galnovio.wonderfie.task;

import android.app.Activity;
import android.os.Message;

import com.galnovio.wonderfie.image.ActionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A task whose result's data is handed to a callback as the message's obj; a cache-enabled
 * request is run once and then answered from memory.
 */
public abstract class DataLoader extends BaseTask {

    private final Map<Integer, Object> cache = new HashMap<Integer, Object>();

    public DataLoader(Activity activity) {
        super(activity);
    }

    public void load(int id, RequestParams params, ActionCallback callback) {
        Object data = params.isCacheEnabled() ? cache.get(id) : null;
        if (data == null) {
            TaskResult result = execute(id, params);
            data = result == null ? null : result.getData();
            if (params.isCacheEnabled()) {
                cache.put(id, data);
            }
        }
        Message msg = Message.obtain();
        msg.obj = data;
        callback.onAction(msg);
    }
}
