package com.galnovio.wonderfie.view.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one page at a time from a PageProvider and turns pages with a horizontal swipe (towards
 * the left: next page); a tap goes to the tap listener. Pages are drawn by the provider at the
 * view's size when first shown.
 */
public class CurlView extends View {

    /** Gives the pages: how many, and draws one into a CurlPage at the given size. */
    public interface PageProvider {
        int getPageCount();

        void drawPage(CurlPage page, int width, int height, int index);
    }

    /** Told after the shown page changed. */
    public interface CurrentIndexObserver {
        void onCurrentIndexChanged(int current, int previous);
    }

    /** Told of a tap on the page; true when it was handled. */
    public interface TapObserver {
        boolean onTap(MotionEvent event);
    }

    private PageProvider provider;
    private CurrentIndexObserver indexObserver;
    private TapObserver tapObserver;
    private int currentIndex;
    private CurlPage page;
    /**
     * -1 matches no index, which forces the next onDraw to ask the provider for the page.
     */
    private int pageIndex = -1;
    private final GestureDetector detector;

    public CurlView(Context context) {
        this(context, null);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector gets the rest of the gesture, including fling and tap, only when
                // the down is taken.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return tapObserver != null && tapObserver.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Without a first event, dx is 0 and the fling is ignored.
                float dx = e2.getX() - (e1 == null ? e2.getX() : e1.getX());
                // Swipes shorter than a tenth of the width are ignored; at a width of 1080 that is
                // 108 px.
                if (Math.abs(dx) < getWidth() / 10f) {
                    return false;
                }
                // Past the first or last page, setCurrentIndex ignores the step.
                setCurrentIndex(currentIndex + (dx < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setPageProvider(PageProvider provider) {
        this.provider = provider;
        pageIndex = -1;
        invalidate();
    }

    public void setCurrentIndexObserver(CurrentIndexObserver observer) {
        indexObserver = observer;
    }

    public void setTapObserver(TapObserver observer) {
        tapObserver = observer;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Shows the page; an index outside the provider's pages is ignored. */
    public void setCurrentIndex(int index) {
        // Setting the same index again tells no one.
        if (provider == null || index < 0 || index >= provider.getPageCount() || index == currentIndex) {
            return;
        }
        int previous = currentIndex;
        currentIndex = index;
        invalidate();
        if (indexObserver != null) {
            indexObserver.onCurrentIndexChanged(index, previous);
        }
    }

    /** Drops the drawn page, so it is drawn again from the provider. */
    public void requestRender() {
        pageIndex = -1;
        invalidate();
    }

    /** The page as last drawn, or null. */
    public CurlPage getPage() {
        return page;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn with no pages, or before the view has a size.
        if (provider == null || provider.getPageCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A new CurlPage is made for every redraw, drawn at the view's current size.
        if (pageIndex != currentIndex || page == null) {
            page = new CurlPage();
            provider.drawPage(page, getWidth(), getHeight(), currentIndex);
            pageIndex = currentIndex;
        }
        if (page.getBitmap() != null) {
            // The bitmap is drawn unscaled at the top-left corner.
            canvas.drawBitmap(page.getBitmap(), 0, 0, null);
        }
    }
}
