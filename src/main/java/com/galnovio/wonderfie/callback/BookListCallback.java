package com.galnovio.wonderfie.callback;

import android.os.Handler;

import java.util.List;

/**
 * Hears a book list load on the handler it gives: the list (onLoadedList), or a failure
 * (onFailure), then always onFinish. Screens name these deliveries differently; each name hands
 * on to the next, so a screen overrides whichever it uses: onLoadedList -> onResult -> onReloaded,
 * onCachedList -> onUpdate -> onLoaded, onFinish -> onComplete, onFailure -> onError.
 */
public abstract class BookListCallback<T> {

    /**
     * The handler on which the list deliveries are to run.
     */
    public abstract Handler getHandler();

    /** A list known before the backend answers (e.g. kept from the last load). */
    public void onCachedList(List<T> list) {
        // Overriding a link without calling super cuts off the links after it in the chain.
        onUpdate(list);
    }

    public void onUpdate(List<T> list) {
        onLoaded(list);
    }

    /**
     * The ends of the chains are empty, so a screen that overrides nothing hears nothing.
     */
    public void onLoaded(List<T> list) {
    }

    /** The backend's list. */
    public void onLoadedList(List<T> list) {
        onResult(list);
    }

    public void onResult(List<T> list) {
        onReloaded(list);
    }

    public void onReloaded(List<T> list) {
    }

    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
    }

    public void onFailure() {
        onError();
    }

    public void onError() {
    }
}
