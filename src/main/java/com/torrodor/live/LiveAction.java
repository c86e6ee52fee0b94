package com.torrodor.live;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.galnovio.wonderfie.member.api.LiveRecordApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A live broadcast set up on a service (the set-up screens make the service's own kind) and run
 * from the camera screen: its description, privacy, cover and the calls to the service.
 */
public abstract class LiveAction {
    private String description = "";
    private String coverImagePath;
    private int privacy;
    private final int liveType;
    private final boolean chatEnabled;
    /**
     * Every chat id ever queued, kept so that a message fetched again is not passed on twice. It
     * is never cleared. It is guarded, with newChatMessages, by the list's lock.
     */
    private final Set<String> seenChatIds = new HashSet<String>();
    private final List<String> newChatMessages = new ArrayList<String>();
    private long startTime;
    private long endTime;
    /** Where the service's answers are handed to the caller. */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** What each answer callback is told when the call to the service fails. */
    public interface FailureCallback {
        void onFailure();
    }

    public interface StartCallback extends FailureCallback {
        void onSuccess();

        void onProgress(int step, String text);
    }

    public interface CheckCallback extends FailureCallback {
        void onResult(boolean alive);
    }

    /** The service's answer to ending a broadcast; the camera screen does not wait for it. */
    public interface EndCallback {
    }

    public interface PrivacyCallback extends FailureCallback {
        void onSuccess();
    }

    public interface DeleteCallback extends FailureCallback {
        void onSuccess();
    }

    public interface ChatCallback extends FailureCallback {
        void onMessages(List<ChatMessage> messages);
    }

    /**
     * @param liveType 0 streams straight from the camera, 1 first takes a cover frame
     */
    protected LiveAction(int liveType, boolean chatEnabled) {
        this.liveType = liveType;
        this.chatEnabled = chatEnabled;
    }

    public final int getLiveType() {
        return liveType;
    }

    public final boolean isChatEnabled() {
        return chatEnabled;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getCoverImagePath() {
        return coverImagePath;
    }

    public final void setCoverImagePath(String path) {
        this.coverImagePath = path;
    }

    public final int getPrivacy() {
        return privacy;
    }

    public final void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    /** @return a task that tells the callback its call failed */
    protected static Runnable failure(final FailureCallback callback) {
        // Post this to the handler so onFailure runs there.
        return new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        };
    }

    /**
     * Answers posted after this go to the new handler; answers already posted stay on the old one.
     */
    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The broadcast went live now. */
    protected final void markStarted() {
        // A startTime of 0 means not started, so durationSeconds gives 0 until this runs.
        startTime = System.currentTimeMillis();
    }

    /** The broadcast ended now. */
    protected final void markEnded() {
        endTime = System.currentTimeMillis();
    }

    /** @return how long the broadcast has been (or was) live, in seconds; 0 before it started */
    protected final int durationSeconds() {
        // Started at 10000 ms and ended at 75500 ms gives 65 s; the division drops the remainder.
        // Before markEnded it counts up to now.
        return startTime == 0 ? 0 : (int) (((endTime == 0 ? System.currentTimeMillis() : endTime) - startTime) / 1000);
    }

    /** Writes what every live action keeps: description, cover and privacy. */
    protected final void writeBase(Parcel out) {
        // Must stay in the order readBase reads. Subclasses write their own fields after these.
        out.writeString(description);
        out.writeString(coverImagePath);
        out.writeInt(privacy);
    }

    /** Reads what {@link #writeBase} wrote. */
    protected final void readBase(Parcel in) {
        description = in.readString();
        coverImagePath = in.readString();
        privacy = in.readInt();
    }

    public abstract void startBroadcast(StartCallback callback);

    public abstract void checkStatus(CheckCallback callback);

    public abstract void endBroadcast(EndCallback callback);

    public abstract void publishBroadcast(LiveRecordApi.StartCallback callback);

    public abstract void deleteBroadcast(DeleteCallback callback);

    /** Changes the running broadcast's privacy on its service: 0 public, 1 unlisted, 2 private. */
    public abstract void changePrivacy(int privacy, PrivacyCallback callback);

    public abstract void fetchChatMessages(ChatCallback callback);

    /**
     * Keeps a chat message fetched from the service for the next onChatMessages, once per id.
     */
    protected final void queueChatMessage(String id, String name, String text) {
        // Chat is queued on worker threads and drained elsewhere, so both the set and the list
        // change only under this lock.
        synchronized (newChatMessages) {
            // Set.add is false for an id already seen, so that message is skipped.
            if (seenChatIds.add(id)) {
                newChatMessages.add(name + ": " + text);
            }
        }
    }

    /** Moves the reactions the service sent since the last call onto the queue. */
    public void onChatMessages(List<LiveItem> queue) {
        // Only this action's list is locked; the caller's queue is not.
        synchronized (newChatMessages) {
            for (String text : newChatMessages) {
                queue.add(new LiveItem(text));
            }
            newChatMessages.clear();
        }
    }
}
