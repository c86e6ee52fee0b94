/*
 * Wraps a CurlView and feeds it a BookPageProvider built from a list of page references, opening
 * at a chosen start page. Relative names are joined onto the book's folder first. The calls need
 * the order setup then start, since start hands the view the provider that setup built. Flips and
 * taps from the CurlView are passed on to whichever listener is set at that moment.
 */
package com.galnovio.wonderfie.view.bookview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.view.curl.CurlView;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * A book's reader: its pages (files, names in the book's folder, or URLs) in a CurlView through a
 * BookPageProvider, starting at the start page; tells of page flips and taps.
 */
public class BookView extends FrameLayout {

    public interface PageFlipListener {
        void onPageFlip(int currentPageIndex, int previousPageIndex);
    }

    public interface OnSingleTapUpListener {
        boolean onTap(MotionEvent event);
    }

    private final CurlView curlView;
    private BookPageProvider provider;
    private int startPage;
    private PageFlipListener flipListener;
    private OnSingleTapUpListener tapListener;

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curlView = new CurlView(context);
        addView(curlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The observer reads flipListener only when called, so the listener can be set before or
        // after this.
        curlView.setCurrentIndexObserver(new CurlView.CurrentIndexObserver() {
            @Override
            public void onCurrentIndexChanged(int current, int previous) {
                if (flipListener != null) {
                    flipListener.onPageFlip(current, previous);
                }
            }
        });
        curlView.setTapObserver(new CurlView.TapObserver() {
            @Override
            public boolean onTap(MotionEvent event) {
                // With no listener set, the tap counts as not handled.
                return tapListener != null && tapListener.onTap(event);
            }
        });
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    /** The provider reads the given pages (names made full paths in place), so changes show. */
    public void setup(Activity activity, JSONArray pages, String bookPath) {
        // Entries that are neither network URLs nor absolute paths get bookPath put in front with
        // no separator added, so a folder ending in "/" followed by "p1.jpg" gives that folder
        // plus "p1.jpg". The caller's array is changed in place.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            String page = pages.optString(i);
            if (!URLUtil.isNetworkUrl(page) && !new File(page).isAbsolute()) {
                try {
                    pages.put(i, bookPath + page);
                } catch (JSONException e) {
                    // not thrown for an index inside the list
                }
            }
        }
        provider = new BookPageProvider(activity, pages, new ImageManager(FileUtils.getImageCacheDir()));
        provider.setLoadCallback(new ActionCallback() {
            @Override
            public void onAction(Message msg) {
                // post moves the redraw onto the view's UI thread, whatever thread the load
                // callback runs on. requestRender drops the cached page so the newly loaded
                // picture is drawn.
                post(new Runnable() {
                    @Override
                    public void run() {
                        curlView.requestRender();
                    }
                });
            }
        });
    }

    public void setOnPageFlipListener(PageFlipListener listener) {
        flipListener = listener;
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener listener) {
        tapListener = listener;
    }

    public void start() {
        // The provider must be set first, because CurlView ignores setCurrentIndex while it has
        // none. A start page of 0 equals the view's initial index, so it sends no flip.
        curlView.setPageProvider(provider);
        curlView.setCurrentIndex(startPage);
    }

    public void pause() {
        curlView.setVisibility(INVISIBLE);
    }

    public void resume() {
        curlView.setVisibility(VISIBLE);
        // Asking for a fresh render after showing the view again draws the current page anew from
        // the provider.
        curlView.requestRender();
    }

    public int getCurrentPage() {
        return curlView.getCurrentIndex();
    }

    public CurlView getCurlView() {
        return curlView;
    }

    public int getPageWidth() {
        // Pages are drawn at the CurlView's size, so this is also the page size.
        return curlView.getWidth();
    }

    public int getPageHeight() {
        return curlView.getHeight();
    }
}
