package com.galnovio.wonderfie.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galnovio.wonderfie.dialog.LoadingDialog;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.MemberManager;

/**
 * Runs numbered jobs: a subclass does the work in {@link #execute(int, RequestParams)}; callers
 * start it with a listener, on a worker thread when the params ask for it (the listener then hears
 * on the main thread), with a loading dialog while it runs when asked.
 */
public abstract class BaseTask {

    /**
     * Bound to the main looper, so asynchronous results reach the listener on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected final Activity activity;

    public BaseTask(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Does job taskId; called on the worker thread for asynchronous params.
     */
    public abstract TaskResult execute(int taskId, RequestParams params);

    public void execute(final int taskId, final RequestParams params, final ResultListener listener) {
        // Checked before any dialog or work. The failure is delivered at once on the caller's
        // thread.
        if (params.isNeedLogin() && !MemberManager.getInstance().isLoggedIn()) {
            deliver(listener, TaskResult.failure("login required"), null);
            return;
        }
        // No dialog for a missing or finishing activity, since showing one there can fail.
        final LoadingDialog dialog = params.isShowLoading() && activity != null && !activity.isFinishing()
                ? new LoadingDialog(activity) : null;
        if (dialog != null) {
            dialog.setCancelable(params.isCancelable());
            dialog.setMessage(params.getLoadingMessage());
            dialog.show();
        }
        // Synchronous params run on the caller's thread, and the dialog is dismissed within this
        // call.
        if (!params.isAsync()) {
            deliver(listener, run(taskId, params), dialog);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TaskResult result = BaseTask.this.run(taskId, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(listener, result, dialog);
                    }
                });
            }
        }).start();
    }

    private TaskResult run(int taskId, RequestParams params) {
        try {
            TaskResult result = execute(taskId, params);
            // A null from execute becomes an empty TaskResult, so listeners never receive null.
            return result == null ? new TaskResult() : result;
        } catch (RuntimeException e) {
            Logger.warn(getClass(), "task " + taskId + " failed: " + e);
            return TaskResult.failure(e.getMessage());
        }
    }

    private static void deliver(ResultListener listener, TaskResult result, LoadingDialog dialog) {
        // The dialog may already be gone, for example cancelled by the user.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
