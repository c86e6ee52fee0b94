package com.galnovio.wonderfie.member.api;

import android.os.Handler;
import android.os.Looper;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.member.live.LiveRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member server's records of past live broadcasts: fetched a page at a time, added when a
 * broadcast is published, deleted by id. Calls run off the main thread; answers come back on it.
 */
public final class LiveRecordApi {
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread started
     * the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LiveRecordApi() {
    }

    /** Answer to storing a finished broadcast as a record. */
    public interface StartCallback {
        void onSuccess();

        void onFailure();
    }

    public interface FetchCallback {
        /** @param finished no page follows this one */
        void onSuccess(List<LiveRecord> records, boolean finished);

        void onFailure();
    }

    /**
     * DeleteCallback shares StartCallback's shape, so send() serves both.
     */
    public interface DeleteCallback extends StartCallback {
    }

    /**
     * Fetches page {@code page} (from 0) of the member's records; a page size of 0 leaves it to
     * the server.
     */
    public static void fetchRecords(final int page, final int pageSize, final FetchCallback callback) {
        // Each call starts its own thread. Concurrent calls are not ordered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token is read on the worker thread when the fetch runs.
                    ApiRequest request = new ApiRequest("live/records").put("token", MemberSession.getToken()).put("page", page);
                    // A size of 0 or less leaves pageSize out of the request.
                    if (pageSize > 0) {
                        request.put("pageSize", pageSize);
                    }
                    JSONObject answer = request.content().getJSONObject(0);
                    JSONArray items = answer.getJSONArray("records");
                    final List<LiveRecord> records = new ArrayList<LiveRecord>();
                    for (int i = 0; i < items.length(); i++) {
                        // A single record that fails to parse fails the whole page. The callback
                        // never gets a partial list.
                        records.add(LiveRecord.fromJson(items.getJSONObject(i)));
                    }
                    // An answer without "finished" counts as the last page, so a pager stops
                    // instead of asking again.
                    final boolean finished = answer.optBoolean("finished", true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(records, finished);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including a missing "records" array, ends in onFailure on the
                    // main thread.
                    failed(callback);
                }
            }
        }).start();
    }

    public static void deleteRecords(List<Integer> ids, DeleteCallback callback) {
        // The token is read on the calling thread, when the request is built, not when it is sent.
        send(new ApiRequest("live/delete").put("token", MemberSession.getToken()).put("ids", new JSONArray(ids)), callback);
    }

    /** Keeps a published broadcast as one of the member's records (source 0 Facebook, 1 YouTube). */
    public static void addRecord(String url, String title, int duration, String coverUrl, int source, StartCallback callback) {
        // The source must be 0 (Facebook) or 1 (YouTube).
        send(new ApiRequest("live/add").put("token", MemberSession.getToken()).put("url", url).put("title", title)
                .put("duration", duration).put("coverUrl", coverUrl).put("source", source), callback);
    }

    /** Sends the request off the main thread and tells the callback on the main thread how it went. */
    private static void send(final ApiRequest request, final StartCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Only ApiException is reported as onFailure.
                    request.send();
                    ok = true;
                } catch (ApiException e) {
                    ok = false;
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    private static void failed(final FetchCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
