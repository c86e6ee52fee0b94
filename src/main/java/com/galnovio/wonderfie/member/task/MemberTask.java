package com.galnovio.wonderfie.member.task;

import android.app.Activity;

import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;

/**
 * The member jobs under the name the registration screens use; they always run on a worker
 * thread.
 */
public class MemberTask extends MemberApi {

    public MemberTask(Activity activity) {
        super(activity);
    }

    /**
     * Overrides whatever the caller set: every job runs async, and the passed params are changed
     * in place.
     */
    @Override
    public void execute(int taskId, RequestParams params, ResultListener listener) {
        params.setAsync(true);
        super.execute(taskId, params, listener);
    }
}
