/*
 * Drives one YouTube live broadcast through the LiveAction lifecycle using the YouTube Data API
 * client. Set-up code supplies the account, broadcast, stream, chat and event ids through the
 * setters. Each remote step then runs on its own worker thread through call, which hands it the
 * lazily built service, and results or failures come back on the shared handler. startBroadcast
 * moves the broadcast through testing to live and endBroadcast moves it to complete, while
 * publishing makes no YouTube request. The client itself is not parcelled and is rebuilt after
 * unparcelling.
 */
package com.torrodor.live;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.member.api.LiveRecordApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveChatMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A YouTube live broadcast made by the YouTube set-up screen (broadcast and stream inserted and
 * bound): the camera screen streams to its ingestion address (the description), and this class
 * takes the broadcast live, checks and ends it, changes its privacy, reads its chat, and keeps it
 * as a member record.
 * The YouTube Data API's root URL is the setting Live/YouTubeRootUrl.
 */
public final class LiveActionYt extends LiveAction implements Parcelable {
    /** Steps of going live reported through StartCallback.onProgress. */
    private static final String[] START_STEPS = {"testing", "live"};

    private String accountName;
    private String eventId;
    private String liveChatId;
    private String title;
    private String broadcastId;
    private String streamId;
    private YouTube service;

    public LiveActionYt() {
        super(0, true);
    }

    /**
     * Code 1 maps to unlisted and code 2 to private, while any other code, including 0 or a
     * negative one, gives public; unlike the Facebook index, an out-of-range code falls back
     * instead of failing.
     */
    public static String privacyFromCode(int code) {
        switch (code) {
        case 1:
            return "unlisted";
        case 2:
            return "private";
        default:
            return "public";
        }
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setLiveChatId(String liveChatId) {
        this.liveChatId = liveChatId;
    }

    /** The broadcast's watch address. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /** The YouTube Data API service for the signed-in account, at the configured root URL. */
    public static YouTube buildService(String accountName) {
        // The OAuth2 credential is limited to the YOUTUBE scope and retries with exponential
        // backoff; the account is selected before the client is built, so requests run as that
        // account, and the application name is the app's package name.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(WFApp.getInstance(),
                Arrays.asList(YouTubeScopes.YOUTUBE)).setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(accountName);
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(ConfigStore.getInstance().getValue("Live", "YouTubeRootUrl"))
                .setApplicationName(WFApp.getInstance().getPackageName()).build();
    }

    /** The client for this action's account, made on first use. */
    private synchronized YouTube service() {
        // The method is synchronized so that worker threads starting together share one client; it
        // stays null until the first call and after unparcelling.
        if (service == null) {
            service = buildService(accountName);
        }
        return service;
    }

    private interface Call {
        void run(YouTube youtube) throws Exception;
    }

    /** Runs the call off the main thread; a failure is handed to onError on the handler. */
    private void call(final Call call, final Runnable onError) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The client is built on the worker thread, so an error while building it also
                    // reaches onError.
                    call.run(service());
                } catch (Exception e) {
                    if (onError != null) {
                        handler.post(onError);
                    }
                }
            }
        }).start();
    }

    @Override
    public void startBroadcast(final StartCallback callback) {
        call(new Call() {
            @Override
            public void run(YouTube youtube) throws Exception {
                // The transitions run in START_STEPS order, testing and then live, and each is
                // reported after its request returns: step 1 after testing, step 2 after live. If
                // testing fails, live is not attempted and markStarted is never reached.
                for (int i = 0; i < START_STEPS.length; i++) {
                    final int step = i + 1;
                    youtube.liveBroadcasts().transition(START_STEPS[i], broadcastId, "status").execute();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(step, "");
                        }
                    });
                }
                // The action is marked started only after both transitions succeed, and this
                // happens on the worker thread.
                markStarted();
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
    public void checkStatus(final CheckCallback callback) {
        call(new Call() {
            @Override
            public void run(YouTube youtube) throws Exception {
                List<LiveBroadcast> items = youtube.liveBroadcasts().list("status").setId(broadcastId).execute().getItems();
                // The broadcast counts as alive only when the first returned item's
                // lifeCycleStatus is "live"; an unknown id or an empty result gives false.
                final boolean alive = items != null && !items.isEmpty()
                        && "live".equals(items.get(0).getStatus().getLifeCycleStatus());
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
        // The action is marked ended at once; because onError is null, a failed complete
        // transition is dropped.
        markEnded();
        call(new Call() {
            @Override
            public void run(YouTube youtube) throws Exception {
                youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
            }
        }, null);
    }

    @Override
    public void publishBroadcast(LiveRecordApi.StartCallback callback) {
        // No YouTube request is made here; the record is added on the calling thread from title,
        // eventId, the duration, the cover path and 1, while LiveActionFb passes 0.
        LiveRecordApi.addRecord(title, eventId, durationSeconds(), getCoverImagePath(), 1, callback);
    }

    @Override
    public void deleteBroadcast(final DeleteCallback callback) {
        call(new Call() {
            @Override
            public void run(YouTube youtube) throws Exception {
                youtube.liveBroadcasts().delete(broadcastId).execute();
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
    public void changePrivacy(final int privacy, final PrivacyCallback callback) {
        call(new Call() {
            @Override
            public void run(YouTube youtube) throws Exception {
                // Only the status part with the new privacy value is sent, identified by
                // broadcastId.
                youtube.liveBroadcasts().update("status", new LiveBroadcast().setId(broadcastId)
                        .setStatus(new LiveBroadcastStatus().setPrivacyStatus(privacyFromCode(privacy)))).execute();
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
            public void run(YouTube youtube) throws Exception {
                // liveChatId must have been set; one page of messages is fetched, and null items
                // result in an empty list being delivered.
                List<LiveChatMessage> items = youtube.liveChatMessages().list(liveChatId, "snippet,authorDetails").execute().getItems();
                final List<ChatMessage> messages = new ArrayList<ChatMessage>();
                if (items != null) {
                    for (LiveChatMessage item : items) {
                        String name = item.getAuthorDetails().getDisplayName();
                        String text = item.getSnippet().getDisplayMessage();
                        messages.add(new ChatMessage(name, text, item.getAuthorDetails().getProfileImageUrl()));
                        // Each message is queued on the worker thread with its id, before the list
                        // is posted to the callback.
                        queueChatMessage(item.getId(), name, text);
                    }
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
        // The base state is written first, and the order must match the reads in CREATOR; the
        // service client is not written.
        writeBase(out);
        out.writeString(accountName);
        out.writeString(eventId);
        out.writeString(liveChatId);
        out.writeString(title);
        out.writeString(broadcastId);
        out.writeString(streamId);
    }

    public static final Creator<LiveActionYt> CREATOR = new Creator<LiveActionYt>() {
        @Override
        public LiveActionYt createFromParcel(Parcel in) {
            // service stays null here and is rebuilt from accountName on the first call.
            LiveActionYt action = new LiveActionYt();
            action.readBase(in);
            action.accountName = in.readString();
            action.eventId = in.readString();
            action.liveChatId = in.readString();
            action.title = in.readString();
            action.broadcastId = in.readString();
            action.streamId = in.readString();
            return action;
        }

        @Override
        public LiveActionYt[] newArray(int size) {
            return new LiveActionYt[size];
        }
    };
}
