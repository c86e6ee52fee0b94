/*
 * Wraps one Facebook live video in the LiveAction lifecycle, with every remote step a Graph API
 * request that graph makes on its own worker thread through call. The setters record where the
 * video goes: mode -1 with a page or group path in url, and for a page its token in key. startLive
 * creates the video and stores its id and stream address, and the later checks, ending, deleting,
 * privacy changes, comment reads and publishing all address that stored videoId. Results and
 * failures return on the shared handler, and token chooses the page token or the open session's
 * token for each call.
 */
package com.torrodor.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.Session;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.member.api.LiveRecordApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Facebook live video made by the Facebook set-up screen: posted to the member's timeline, a
 * page (with the page's token) or a group through the Graph API, whose root URL is the setting
 * Live/GraphRootUrl. The camera screen streams to its stream address (the description once the
 * video is made); this class checks, ends, deletes it, changes its privacy, reads its comments
 * and keeps it as a member record.
 */
public final class LiveActionFb extends LiveAction implements Parcelable {

    public interface LiveStateCallback extends FailureCallback {
        void onSuccess();
    }

    public interface LiveGroupsCallback {
        void onLoaded(List<LiveGroup> groups);
    }

    public interface LiveChannelsCallback {
        void onLoaded(List<LiveChannel> channels);
    }

    public interface StartCallback extends FailureCallback {
        void onSuccess();
    }

    /**
     * The value -1 sends the video to the picked page or group at url; any other value sends it to
     * the member's own timeline.
     */
    private int mode;
    private String url = "";
    /**
     * Holds the page token, which token uses only for a page's video (mode -1 and not a group
     * target); it stays empty otherwise.
     */
    private String key = "";
    private String groupId = "";
    private String title;
    /**
     * False by default, so the page token in key is used unless selectGroup has been called.
     */
    private boolean groupTarget;
    /**
     * The Graph id of the created video, set on the worker thread by startLive; every later call
     * uses it as its Graph path, so startLive must have succeeded first.
     */
    private String videoId;
    /** The Graph API privacy values for public, unlisted (friends only: Facebook has no unlisted) and private. */
    private static final String[] PRIVACY_VALUES = {"EVERYONE", "ALL_FRIENDS", "SELF"};

    public LiveActionFb() {
        super(0, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    /** The next live video goes to the picked group. */
    public void selectGroup() {
        groupTarget = true;
    }

    /** The next live video goes to the picked page, posted with the page's token. */
    public void selectChannel() {
        groupTarget = false;
    }

    private static String userToken() {
        Session session = Session.getActiveSession();
        // Null when there is no session or it is not opened; URLEncoder cannot encode a null
        // token, so a call made with it throws inside graph and reaches its onError.
        return session == null || !session.isOpened() ? null : session.getAccessToken();
    }

    /** The token a call about this video is made with: the page's own one for a page's video. */
    private String token() {
        // Example: with mode -1, groupTarget false and key "p1" the result is "p1"; after
        // selectGroup, or with key empty, the user's session token is used.
        return mode == -1 && !groupTarget && key != null && key.length() > 0 ? key : userToken();
    }

    /** One Graph API call; the answer's JSON, or an exception for a failed call. */
    private static JSONObject graph(String method, String path, String token, Map<String, String> params) throws Exception {
        // access_token always comes first; parameter names are appended as given while values are
        // URL-encoded, and a null value is sent as an empty one.
        StringBuilder query = new StringBuilder("access_token=").append(URLEncoder.encode(token, "UTF-8"));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append('&').append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        String root = ConfigStore.getInstance().getValue("Live", "GraphRootUrl");
        boolean post = "POST".equals(method);
        // GET and DELETE carry the query in the URL and POST sends it as the body; for example GET
        // "me" with token t requests root + "me?access_token=t".
        HttpURLConnection connection = (HttpURLConnection) new URL(root + path + (post ? "" : "?" + query)).openConnection();
        connection.setRequestMethod(method);
        if (post) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(query.toString().getBytes("UTF-8"));
            out.close();
        }
        int status = connection.getResponseCode();
        // Below 400 the normal body is read, and from 400 up the error stream is read instead;
        // that stream can be null, which gives an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = in == null ? "" : FileUtils.readText(in);
        connection.disconnect();
        // The exception is thrown after disconnecting, so the connection is closed either way, and
        // its message carries the status and the error body.
        if (status >= 400) {
            throw new Exception("Graph " + status + " " + body);
        }
        return new JSONObject(body);
    }

    private interface Call {
        void run() throws Exception;
    }

    /** Runs the call off the main thread; a failure is handed to onError on the handler. */
    private void call(final Call call, final Runnable onError) {
        // Each call gets a new thread; any exception is caught here, and a null onError means the
        // failure is silently dropped. Success callbacks are posted by the call itself after its
        // work finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Exception e) {
                    if (onError != null) {
                        handler.post(onError);
                    }
                }
            }
        }).start();
    }

    private static String picture(JSONObject item) {
        // Reads picture.data.url from a Graph item, giving "" when picture or data is absent.
        JSONObject data = item.optJSONObject("picture") == null ? null : item.optJSONObject("picture").optJSONObject("data");
        return data == null ? "" : data.optString("url");
    }

    /** Succeeds when the signed-in session's token is good for the member's own Graph node. */
    public void checkState(final LiveStateCallback callback) {
        final Runnable failure = failure(callback);
        final String token = userToken();
        // With no open session the failure is posted at once, without any network request.
        if (token == null) {
            handler.post(failure);
            return;
        }
        call(new Call() {
            @Override
            public void run() throws Exception {
                // The "me" request only tests the token and its answer is discarded; any 4xx or
                // 5xx answer becomes the failure.
                graph("GET", "me", token, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }, failure);
    }

    /** The member's groups; an empty list when they can't be read. */
    public void fetchGroups(final LiveGroupsCallback callback) {
        fetchList("me/groups", new ListCallback() {
            @Override
            public void onLoaded(JSONArray data) {
                List<LiveGroup> groups = new ArrayList<LiveGroup>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    groups.add(new LiveGroup(item.optString("id"), item.optString("name"), picture(item)));
                }
                callback.onLoaded(groups);
            }
        });
    }

    /** The pages the member manages, each with its page token; an empty list when they can't be read. */
    public void fetchChannels(final LiveChannelsCallback callback) {
        fetchList("me/accounts", new ListCallback() {
            @Override
            public void onLoaded(JSONArray data) {
                List<LiveChannel> channels = new ArrayList<LiveChannel>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    channels.add(new LiveChannel(item.optString("id"), item.optString("name"), picture(item),
                            item.optString("access_token")));
                }
                callback.onLoaded(channels);
            }
        });
    }

    private interface ListCallback {
        void onLoaded(JSONArray data);
    }

    /**
     * A failure, including a null token, delivers an empty array instead of an error, so callers
     * of both list methods cannot tell a failed read from no entries; a missing data field also
     * gives an empty array.
     */
    private void fetchList(final String path, final ListCallback callback) {
        final String token = userToken();
        call(new Call() {
            @Override
            public void run() throws Exception {
                final JSONArray data = graph("GET", path, token, null).optJSONArray("data");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(data == null ? new JSONArray() : data);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(new JSONArray());
            }
        });
    }

    /**
     * Makes the live video on the picked page or group (mode -1), else on the member's timeline;
     * its stream address becomes the description the camera streams to.
     */
    public void startLive(final StartCallback callback) {
        // Example: with mode -1 and url "123/live_videos" (as LiveChannel or LiveGroup getUrl
        // builds it) the video is posted there; with any other mode or an empty url it goes to
        // me/live_videos.
        final String path = mode == -1 && url != null && url.length() > 0 ? url : "me/live_videos";
        // The LinkedHashMap keeps the status, description and title order in the request, and
        // title is included only when it has been set.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("status", "LIVE_NOW");
        // The description is read here on the calling thread, before the success below replaces it
        // with the stream address.
        params.put("description", getDescription());
        if (title != null) {
            params.put("title", title);
        }
        call(new Call() {
            @Override
            public void run() throws Exception {
                JSONObject video = graph("POST", path, token(), params);
                // videoId and the description are set on the worker thread before success is
                // posted, so the callback sees both; a missing id or stream_url throws and ends in
                // the failure callback.
                videoId = video.getString("id");
                setDescription(video.getString("stream_url"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }, failure(callback));
    }

    @Override
    public void startBroadcast(final LiveAction.StartCallback callback) {
        // The video went live when it was made; the camera only has to be streaming.
        markStarted();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void checkStatus(final CheckCallback callback) {
        call(new Call() {
            @Override
            public void run() throws Exception {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("fields", "status");
                // The video counts as alive only when the status field is exactly "LIVE"; a
                // missing field reads as "" and gives false.
                final boolean alive = "LIVE".equals(graph("GET", videoId, token(), params).optString("status"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(alive);
                    }
                });
            }
        }, failure(callback));
    }

    @Override
    public void endBroadcast(EndCallback callback) {
        // The action is marked ended at once on the calling thread, whatever the request's
        // outcome; because onError is null, a failed end request goes unnoticed.
        markEnded();
        call(new Call() {
            @Override
            public void run() throws Exception {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("end_live_video", "true");
                graph("POST", videoId, token(), params);
            }
        }, null);
    }

    /** Keeps the video as a member record under the link the Graph API gives for it. */
    @Override
    public void publishBroadcast(final LiveRecordApi.StartCallback callback) {
        call(new Call() {
            @Override
            public void run() throws Exception {
                Map<String, String> params = new LinkedHashMap<String, String>();
                params.put("fields", "permalink_url");
                // getString throws when permalink_url is missing, which leads to
                // callback.onFailure; addRecord then runs on the worker thread with the link,
                // title, duration, cover path and 0, while LiveActionYt passes 1.
                String link = graph("GET", videoId, token(), params).getString("permalink_url");
                LiveRecordApi.addRecord(link, title, durationSeconds(), getCoverImagePath(), 0, callback);
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    @Override
    public void deleteBroadcast(final DeleteCallback callback) {
        call(new Call() {
            @Override
            public void run() throws Exception {
                // For DELETE the token travels in the URL query, as it does for GET.
                graph("DELETE", videoId, token(), null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }, failure(callback));
    }

    @Override
    public void changePrivacy(int privacy, final PrivacyCallback callback) {
        final Map<String, String> params = new LinkedHashMap<String, String>();
        // privacy must be 0, 1 or 2, and any other value throws on the calling thread before a
        // thread starts; for example 1 sends the form value {"value":"ALL_FRIENDS"}, encoded by
        // graph.
        params.put("privacy", "{\"value\":\"" + PRIVACY_VALUES[privacy] + "\"}");
        call(new Call() {
            @Override
            public void run() throws Exception {
                graph("POST", videoId, token(), params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }, failure(callback));
    }

    @Override
    public void fetchChatMessages(final ChatCallback callback) {
        call(new Call() {
            @Override
            public void run() throws Exception {
                // Only the first page of comments that the Graph answer returns is read; no
                // further pages are requested.
                JSONArray data = graph("GET", videoId + "/comments", token(), null).optJSONArray("data");
                final List<ChatMessage> messages = new ArrayList<ChatMessage>();
                for (int i = 0; data != null && i < data.length(); i++) {
                    // A non-object entry makes getJSONObject throw and fails the whole fetch; a
                    // comment without from gets an empty name and an empty picture.
                    JSONObject item = data.getJSONObject(i);
                    JSONObject from = item.optJSONObject("from");
                    String name = from == null ? "" : from.optString("name");
                    String text = item.optString("message");
                    messages.add(new ChatMessage(name, text, from == null ? "" : picture(from)));
                    // Each comment is also queued on the worker thread with its id, before the
                    // list is handed to the callback.
                    queueChatMessage(item.optString("id"), name, text);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMessages(messages);
                    }
                });
            }
        }, failure(callback));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base state is written first, and this order must match the reads in CREATOR exactly;
        // groupTarget is stored as 1 or 0.
        writeBase(out);
        out.writeInt(mode);
        out.writeString(url);
        out.writeString(key);
        out.writeString(groupId);
        out.writeString(title);
        out.writeInt(groupTarget ? 1 : 0);
        out.writeString(videoId);
    }

    public static final Creator<LiveActionFb> CREATOR = new Creator<LiveActionFb>() {
        @Override
        public LiveActionFb createFromParcel(Parcel in) {
            // A fresh instance reads the base state and then the fields in write order; restoring
            // videoId lets the recreated action still check, end or delete the same video.
            LiveActionFb action = new LiveActionFb();
            action.readBase(in);
            action.mode = in.readInt();
            action.url = in.readString();
            action.key = in.readString();
            action.groupId = in.readString();
            action.title = in.readString();
            action.groupTarget = in.readInt() == 1;
            action.videoId = in.readString();
            return action;
        }

        @Override
        public LiveActionFb[] newArray(int size) {
            return new LiveActionFb[size];
        }
    };
}
