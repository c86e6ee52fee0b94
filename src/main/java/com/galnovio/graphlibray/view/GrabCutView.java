/*
 * Shows a source image inside a zoomable, pannable rectangle, lets the user paint strokes or a
 * closed lasso onto a mask bitmap, and hands that mask to a GrabCut object whose segment and
 * createResult calls produce a result bitmap layered on top. onSizeChanged runs once to load the
 * image, fit it into viewRect and allocate the mask. onTouchEvent sends one-finger gestures to
 * handleDrawing and two-finger gestures to the pinch and pan code. On finger-up, handleDrawing
 * runs the segmentation on a worker thread and posts the new mask and result back to the UI
 * thread. A HistoryStack, when set, supplies masks, cached results and segmenter state for undo,
 * redo and restore.
 */
package com.galnovio.graphlibray.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.c.a.b.a.e;
import com.galnovio.graphlibray.util.BitmapUtils;
import com.galnovio.graphlibray.jni.GrabCut;
import com.galnovio.graphlibray.view.draw.brush.StrokeFactory;
import com.galnovio.graphlibray.view.draw.render.EdgeRenderer;
import com.galnovio.graphlibray.view.draw.tool.MattingTool;
import com.galnovio.graphlibray.view.draw.tool.RenderableTool;
import com.galnovio.graphlibray.view.draw.tool.ToolRenderer;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ImageLoader;

public class GrabCutView extends View {
    /**
     * Distance between the two pinch fingers at the previous move, so each move scales zoom by the
     * ratio since the last event rather than since the gesture began.
     */
    private float pinchDistance;
    GrabCut grabCut;
    HistoryStack history;
    private MattingView.TouchListener touchListener;
    Bitmap resultBitmap;
    private Paint magnifierPaint;
    private Paint cursorPaint;
    private Paint lassoPaint;
    private int magnifierWidth;
    private int magnifierHeight;
    String firstLabel;
    String secondLabel;
    private ImageLoader imageLoader;
    private Bitmap bitmap;
    private int sourceResId;
    private String sourcePath;
    private int viewWidth;
    private int viewHeight;
    private int sourceWidth;
    private int sourceHeight;
    private boolean initialized = false;
    /**
     * True from the first stroke point until the stroke has been segmented or dropped; onDraw
     * shows the live stroke and magnifier only while it is set.
     */
    boolean drawing = false;
    /**
     * Set while a worker thread is segmenting; handleDrawing ignores every touch until the posted
     * callback clears it.
     */
    boolean processing = false;
    boolean initialCut = true;
    /**
     * Set whenever mask or result changes; only cleared from outside through clearDirty.
     */
    boolean dirty = false;
    Canvas maskCanvas = null;
    /**
     * screenStroke is drawn in view coordinates for the on-screen preview, while backgroundStroke
     * follows the same touches in mask pixel coordinates and is what actually gets drawn into the
     * mask.
     */
    private MattingTool screenStroke = null;
    MattingTool backgroundStroke = null;
    Bitmap maskBitmap = null;
    private int backgroundColor = 0;
    private Paint bitmapPaint = null;
    private int brushColor = Color.GREEN;
    private int brushSize = 5;
    private int defaultBrushSize = 5;
    private ToolRenderer renderer = null;
    private Paint.Style brushStyle = Paint.Style.STROKE;
    /**
     * Factor from unzoomed view pixels to mask pixels, i.e. fitScale times the mask-to-source
     * width ratio set in onSizeChanged.
     */
    private float maskScale = 1.0f;
    /**
     * Source pixels per view pixel when the image is fitted at zoom 1; chosen in onSizeChanged.
     */
    private float fitScale = 1.0f;
    private float zoom = 1.0f;
    /**
     * 0 and 1 are the two brush modes and 2 is the lasso, as set by setMode.
     */
    int mode = 0;
    /**
     * Screen rectangle the source, mask and result bitmaps are stretched into; pinch and pan move
     * and resize it.
     */
    private Rect viewRect = new Rect();
    /**
     * 0 when idle, 1 for a single-finger drawing gesture, 2 once a second finger has gone down; it
     * stays 2 until the last finger lifts so the rest of that gesture never draws.
     */
    private int touchMode = 0;
    private PointF firstPointer = new PointF();
    private PointF secondPointer = new PointF();
    private PointF pinchCenter = new PointF();
    /**
     * Set by setBrushSize so the one-time setup in onSizeChanged loads the mask from history
     * instead of allocating a blank one.
     */
    private boolean restoreFromHistory = false;
    /**
     * Touch position relative to viewRect's top-left, still in zoomed view pixels; the magnifier
     * centres on it and the mask stroke divides it by zoom.
     */
    private PointF imageTouchPoint = new PointF();
    private PointF touchPoint = new PointF();
    /**
     * Left edge of the magnifier box; it starts at 0 and keeps its last side between frames.
     */
    private int magnifierLeft = 0;
    private PointF lassoStart = new PointF();
    private PointF lassoEnd = new PointF();

    public GrabCutView(Context context) {
        this(context, null);
    }

    public GrabCutView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public GrabCutView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    private void init() {
        this.maskCanvas = new Canvas();
        // Paint used for every bitmap stretched into viewRect and into the magnifier.
        this.bitmapPaint = new Paint(4);
        this.grabCut = new GrabCut();
        this.magnifierPaint = new Paint();
        this.magnifierPaint.setColor(Color.WHITE);
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setColor(Color.WHITE);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.lassoPaint = new Paint();
        this.lassoPaint.setColor(Color.RED);
        this.lassoPaint.setAntiAlias(true);
        this.lassoPaint.setStrokeWidth(3.0f);
        this.lassoPaint.setStyle(Paint.Style.STROKE);
        // Dashed red line, 5 pixels on and 5 off, that onDraw uses for the closing edge of the
        // lasso.
        this.lassoPaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 1.0f));
    }

    /**
     * Remembers both finger positions so the next pinch move can measure how far each finger
     * travelled; the event must carry at least two pointers.
     */
    private void savePointers(MotionEvent motionEvent) {
        this.firstPointer.set(motionEvent.getX(0), motionEvent.getY(0));
        this.secondPointer.set(motionEvent.getX(1), motionEvent.getY(1));
    }

    /**
     * When the history has no current entry, a blank mask of the old size replaces the recycled
     * one and the segmenter is reset. Otherwise the history's mask is used and updateResult
     * restores or recomputes its result. maskCanvas is not rebound here; onTouchEvent does that on
     * the next ACTION_DOWN.
     */
    private void reloadFromHistory() {
        if (this.history != null) {
            BitmapUtils.recycle(this.maskBitmap);
            BitmapUtils.recycle(this.resultBitmap);
            if (!this.history.hasCurrent()) {
                int width = this.maskBitmap.getWidth();
                int height = this.maskBitmap.getHeight();
                try {
                    this.maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                this.resultBitmap = null;
                this.grabCut.reset();
            } else {
                this.maskBitmap = this.history.getMask();
                updateResult();
            }
        }
        this.dirty = true;
        invalidate();
    }

    /**
     * Euclidean distance between the first two pointers; for fingers at (100,100) and (400,500) it
     * returns 500.
     */
    private static float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * Handles one-finger down, move and up events. Touches go to both strokes, and on finger-up
     * the completed stroke is segmented off the UI thread. Nothing happens while a previous
     * segmentation is still running.
     */
    private void handleDrawing(MotionEvent motionEvent) {
        if (!this.processing) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            this.touchPoint.x = x;
            this.touchPoint.y = y;
            // In lasso mode the point is clamped to viewRect before use, so lassoStart and
            // lassoEnd always lie on the image.
            if (this.mode == 2) {
                // the lasso stays inside the image area
                if (x < this.viewRect.left) {
                    x = this.viewRect.left;
                } else if (x > this.viewRect.right) {
                    x = this.viewRect.right;
                }
                if (y < this.viewRect.top) {
                    y = this.viewRect.top;
                } else if (y > this.viewRect.bottom) {
                    y = this.viewRect.bottom;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.lassoStart.x = x;
                    this.lassoStart.y = y;
                }
                this.lassoEnd.x = x;
                this.lassoEnd.y = y;
            }
            // View coordinates become offsets from the image's top-left; dividing by zoom and
            // multiplying by maskScale then gives mask pixels. For example, with fitScale 2, a
            // full-size mask and zoom 2, imageX 300 maps to 300 / 2 * 2 = 300 in the mask.
            float imageX = x - this.viewRect.left;
            float imageY = y - this.viewRect.top;
            this.imageTouchPoint.set(imageX, imageY);
            // ACTION_DOWN and ACTION_MOVE both land here; the first event of a stroke, when
            // drawing is still false, creates the two strokes and later events extend them.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                if (!this.drawing) {
                    if (this.mode != 2) {
                        this.screenStroke = new StrokeFactory(this.brushSize, this.brushColor, this.brushStyle);
                        // The mask brush is scaled like the coordinates, so a 10 pixel screen
                        // brush at zoom 2 with maskScale 2 paints 10 mask pixels; an integer
                        // result of 0 is passed as is.
                        this.backgroundStroke = new StrokeFactory((int) (this.brushSize * this.maskScale / this.zoom), this.brushColor, this.brushStyle);
                    } else {
                        this.screenStroke = new StrokeFactory(this.brushSize, this.brushColor, this.brushStyle);
                        // The lasso outline ignores zoom and is kept at least 1 mask pixel wide.
                        int scaledSize = (int) (this.brushSize * this.maskScale);
                        int maskBrushSize = scaledSize <= 0 ? 1 : scaledSize;
                        this.backgroundStroke = new StrokeFactory(maskBrushSize, this.brushColor, this.brushStyle);
                    }
                    ((StrokeFactory) this.screenStroke).getPaint().setDither(false);
                    ((StrokeFactory) this.backgroundStroke).getPaint().setDither(false);
                    // Each stroke gets its own EdgeRenderer built around that stroke.
                    this.renderer = new EdgeRenderer((RenderableTool) this.screenStroke);
                    ((RenderableTool) this.screenStroke).setRenderer(this.renderer);
                    EdgeRenderer backgroundRenderer = new EdgeRenderer((RenderableTool) this.backgroundStroke);
                    ((RenderableTool) this.backgroundStroke).setRenderer(backgroundRenderer);
                    this.screenStroke.touchDown(x, y);
                    // The mask stroke starts at the same point expressed in mask pixels, using the
                    // conversion described above.
                    this.backgroundStroke.touchDown(imageX / this.zoom * this.maskScale, imageY / this.zoom * this.maskScale);
                    this.drawing = true;
                } else {
                    this.screenStroke.touchMove(x, y);
                    this.backgroundStroke.touchMove(imageX / this.zoom * this.maskScale, imageY / this.zoom * this.maskScale);
                }
            } else if (this.drawing && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Brush modes finish both strokes at the lift point; a stroke with no path, or a
                // missing mask or source image, just ends drawing without segmentation.
                if (this.mode != 2) {
                    this.screenStroke.touchUp(x, y);
                    this.backgroundStroke.touchUp(imageX / this.zoom * this.maskScale, imageY / this.zoom * this.maskScale);
                    if (this.screenStroke.hasPath()) {
                        if (this.maskBitmap != null && this.bitmap != null) {
                            this.processing = true;
                            WFApp.getInstance().showLoadingCancelable((Activity) getContext(), "", false);
                            // The stroke is drawn into a copy, so onDraw keeps showing the old
                            // mask until the worker's result is swapped in on the UI thread.
                            final Bitmap maskCopy = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundStroke.draw(new Canvas(maskCopy));
                                    // The worker draws the stroke, segments the mask and builds
                                    // the result; post then hands the new mask and result to the
                                    // UI thread, where flags are cleared and the loading indicator
                                    // is dismissed.
                                    grabCut.segment(maskCopy, 2);
                                    final Bitmap result = grabCut.createResult(maskCopy);
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            maskBitmap = maskCopy;
                                            maskCanvas.setBitmap(maskBitmap);
                                            resultBitmap = result;
                                            initialCut = false;
                                            drawing = false;
                                            processing = false;
                                            dirty = true;
                                            WFApp.getInstance().dismissLoading();
                                            invalidate();
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            this.drawing = false;
                        }
                    } else {
                        this.drawing = false;
                    }
                } else if (this.screenStroke.hasPath()) {
                    // close the lasso back to its starting point
                    this.screenStroke.touchMove(x, y);
                    // The preview stroke ends at lassoStart and the mask stroke ends at lassoStart
                    // converted to mask pixels, so both outlines are closed before segmentation.
                    this.screenStroke.touchUp(this.lassoStart.x, this.lassoStart.y);
                    this.backgroundStroke.touchMove(imageX / this.zoom * this.maskScale, imageY / this.zoom * this.maskScale);
                    this.backgroundStroke.touchUp((this.lassoStart.x - this.viewRect.left) / this.zoom * this.maskScale, (this.lassoStart.y - this.viewRect.top) / this.zoom * this.maskScale);
                    if (this.maskBitmap != null && this.bitmap != null) {
                        this.processing = true;
                        WFApp.getInstance().showLoadingCancelable((Activity) getContext(), "", false);
                        // Unlike the brush path, the lasso is drawn into maskCanvas, the canvas
                        // bound to the live mask bitmap, and segmentation runs on that bitmap
                        // directly; only the result is posted back.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                backgroundStroke.draw(maskCanvas);
                                grabCut.segment(maskBitmap, 2);
                                final Bitmap result = grabCut.createResult(maskBitmap);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultBitmap = result;
                                        drawing = false;
                                        processing = false;
                                        dirty = true;
                                        WFApp.getInstance().dismissLoading();
                                        invalidate();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        this.drawing = false;
                    }
                } else {
                    this.drawing = false;
                }
            }
        }
    }

    /**
     * Loads the source image sized for the view through ImageLoader, giving a resource id priority
     * over a file path. It does nothing before layout, while viewWidth is still 0; in that case
     * onSizeChanged loads it later.
     */
    private void loadSourceBitmap() {
        if (this.viewWidth != 0) {
            if (this.imageLoader == null) {
                this.imageLoader = new ImageLoader(Bitmap.Config.ARGB_8888);
            }
            e imageSize = new e(this.viewWidth, this.viewHeight);
            if (this.sourceResId > 0) {
                this.bitmap = this.imageLoader.loadResource(Integer.valueOf(this.sourceResId), imageSize);
            } else if (!TextUtils.isEmpty(this.sourcePath)) {
                this.bitmap = this.imageLoader.loadPath(this.sourcePath, imageSize);
            }
            if (this.bitmap != null) {
                // A bitmap whose getConfig() is null is converted to an ARGB_8888 copy and the
                // original recycled, so later code always sees a known pixel format.
                if (this.bitmap.getConfig() == null) {
                    Bitmap copy = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    BitmapUtils.recycle(this.bitmap);
                    this.bitmap = copy;
                }
                this.sourceWidth = this.bitmap.getWidth();
                this.sourceHeight = this.bitmap.getHeight();
            }
        }
    }

    /**
     * Restores the current history entry: a cached result also restores the stored segmenter
     * state, while a missing result is computed from the mask and stored back with the new state.
     * This segmentation runs on the calling thread.
     */
    private void updateResult() {
        if (this.history != null && this.history.hasCurrent()) {
            if (this.history.hasCurrent()) {
                this.resultBitmap = this.history.getResult();
                if (this.resultBitmap == null) {
                    this.grabCut.segment(this.maskBitmap, 2);
                    this.resultBitmap = this.grabCut.createResult(this.maskBitmap);
                    this.history.setResult(this.grabCut.getState(), this.resultBitmap);
                } else {
                    this.grabCut.setState(this.history.getState());
                }
            } else {
                this.resultBitmap = null;
                this.grabCut.reset();
            }
        }
    }

    /**
     * Dispatches on the masked action: 0 down, 1 up, 2 move and 5 second finger down. It always
     * returns true so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int newTop = 0;
        switch (motionEvent.getAction() & 0xff) {
            case 0:
                this.touchMode = 1;
                // The mask canvas is rebound on every touch-down, because undo, redo,
                // setMaskBitmap and the worker callbacks may have replaced maskBitmap.
                this.maskCanvas.setBitmap(this.maskBitmap);
                handleDrawing(motionEvent);
                if (this.touchListener != null) {
                    this.touchListener.onTouchStart();
                }
                invalidate();
                break;
            case 1:
                if (this.touchMode == 1) {
                    handleDrawing(motionEvent);
                }
                if (this.touchListener != null) {
                    this.touchListener.onTouchEnd();
                }
                invalidate();
                this.touchMode = 0;
                break;
            case 2:
                if (this.touchMode == 1) {
                    handleDrawing(motionEvent);
                } else if (this.touchMode == 2 && motionEvent.getPointerCount() > 1) {
                    float distance = spacing(motionEvent);
                    // Zoom is clamped to 1 through 5, where 1 is the fitted size set up in
                    // onSizeChanged.
                    this.zoom *= distance / this.pinchDistance;
                    if (this.zoom < 1.0f) {
                        this.zoom = 1.0f;
                    }
                    if (this.zoom > 5.0f) {
                        this.zoom = 5.0f;
                    }
                    // scale the image around the pinch center
                    float scaledWidth = this.sourceWidth * this.zoom / this.fitScale;
                    float scaledHeight = this.sourceHeight * this.zoom / this.fitScale;
                    float ratioX = (this.pinchCenter.x - this.viewRect.left) / this.viewRect.width();
                    float ratioY = (this.pinchCenter.y - this.viewRect.top) / this.viewRect.height();
                    int left = (int) (this.pinchCenter.x - scaledWidth * ratioX);
                    int top = (int) (this.pinchCenter.y - scaledHeight * ratioY);
                    int right = (int) (scaledWidth - ratioX * scaledWidth + this.pinchCenter.x);
                    int bottom = (int) (this.pinchCenter.y + (scaledHeight - scaledHeight * ratioY));
                    PointF pointer0 = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                    PointF pointer1 = new PointF(motionEvent.getX(1), motionEvent.getY(1));
                    // pan only when both fingers move the same way
                    int dx = (int) (pointer0.x - this.firstPointer.x);
                    // A negative product means the fingers moved in opposite directions, so that
                    // axis counts as pure pinch and gets no pan.
                    if ((int) (pointer1.x - this.secondPointer.x) * dx < 0) {
                        dx = 0;
                    }
                    int dy = (int) (pointer0.y - this.firstPointer.y);
                    if ((int) (pointer1.y - this.secondPointer.y) * dy < 0) {
                        dy = 0;
                    }
                    savePointers(motionEvent);
                    int width = right - left;
                    int height = bottom - top;
                    int newRight;
                    int newLeft;
                    // An image wider than the view is panned but kept covering it: a gap on the
                    // left shifts it back to 0 and a gap on the right shifts it to viewWidth. A
                    // narrower image is centred.
                    if (width > this.viewWidth) {
                        newLeft = left + dx;
                        newRight = dx + right;
                        if (newLeft > 0) {
                            newRight += 0 - newLeft;
                            newLeft = 0;
                        }
                        if (newRight < this.viewWidth) {
                            newLeft += this.viewWidth - newRight;
                            newRight = this.viewWidth;
                        }
                    } else {
                        newLeft = (this.viewWidth - width) / 2;
                        newRight = this.viewWidth - newLeft;
                    }
                    int newBottom;
                    // Vertical pan works the same way. newTop starts at 0, so when the moved top
                    // would leave a gap it stays 0 and the bottom is shifted by the same amount.
                    if (height > this.viewHeight) {
                        int movedTop = top + dy;
                        newBottom = dy + bottom;
                        if (movedTop > 0) {
                            newBottom += 0 - movedTop;
                        } else {
                            newTop = movedTop;
                        }
                        if (newBottom < this.viewHeight) {
                            newTop += this.viewHeight - newBottom;
                            newBottom = this.viewHeight;
                        }
                    } else {
                        newTop = (this.viewHeight - height) / 2;
                        newBottom = this.viewHeight - newTop;
                    }
                    this.viewRect.left = newLeft;
                    this.viewRect.top = newTop;
                    this.viewRect.right = newRight;
                    this.viewRect.bottom = newBottom;
                    // Storing the current spacing makes the next move's zoom factor relative to
                    // this event.
                    this.pinchDistance = distance;
                }
                invalidate();
                break;
            case 5:
                this.touchMode = 2;
                savePointers(motionEvent);
                // The pinch centre is fixed when the second finger lands, and all later zoom steps
                // in the gesture scale around it.
                this.pinchCenter.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
                this.pinchDistance = spacing(motionEvent);
                // Cancels the in-progress stroke preview; the stroke objects are kept but
                // recreated on the next drawing touch.
                this.drawing = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Paints the background, then the source, mask and result bitmaps stretched into viewRect.
     * While a stroke is active it also draws the live stroke, the lasso's closing line and a
     * magnifier box.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(this.backgroundColor);
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, null, this.viewRect, this.bitmapPaint);
        }
        if (this.maskBitmap != null) {
            canvas.drawBitmap(this.maskBitmap, null, this.viewRect, this.bitmapPaint);
        }
        if (this.resultBitmap != null) {
            canvas.drawBitmap(this.resultBitmap, null, this.viewRect, this.bitmapPaint);
        }
        if (this.drawing) {
            if (this.mode != 2) {
                // Brush strokes are clipped to the image; lasso strokes are not, though their
                // points were already clamped to viewRect.
                canvas.clipRect(this.viewRect);
            }
            this.screenStroke.draw(canvas);
            canvas.clipRect(0.0f, 0.0f, this.viewWidth, this.viewHeight, Region.Op.UNION);
            if (this.mode == 2) {
                Path path = new Path();
                path.moveTo(this.lassoStart.x, this.lassoStart.y);
                path.lineTo(this.lassoEnd.x, this.lassoEnd.y);
                canvas.drawPath(path, this.lassoPaint);
            }
            // move the magnifier to the other side when the finger is under it
            if (this.touchPoint.y < this.magnifierHeight) {
                if (this.touchPoint.x < this.magnifierWidth) {
                    this.magnifierLeft = this.viewWidth - this.magnifierWidth;
                } else if (this.touchPoint.x > this.viewWidth - this.magnifierWidth) {
                    this.magnifierLeft = 0;
                }
            }
            canvas.drawRect(this.magnifierLeft, 0.0f, this.magnifierWidth + this.magnifierLeft, this.magnifierHeight, this.magnifierPaint);
            // Offsets that put imageTouchPoint at the magnifier's centre. magnifiedRect has
            // viewRect's size, so the image appears at its current on-screen scale.
            float offsetX = this.magnifierWidth / 2 + this.magnifierLeft - this.imageTouchPoint.x;
            float offsetY = this.magnifierHeight / 2 - this.imageTouchPoint.y;
            Rect magnifiedRect = new Rect((int) offsetX, (int) offsetY, (int) (this.viewRect.width() + offsetX), (int) (this.viewRect.height() + offsetY));
            // Leaves a 10 pixel white border of the box around the image area.
            canvas.clipRect(this.magnifierLeft + 10, 10, this.magnifierWidth - 10 + this.magnifierLeft, this.magnifierHeight - 10);
            canvas.drawColor(Color.BLACK);
            if (this.bitmap != null) {
                canvas.drawBitmap(this.bitmap, null, magnifiedRect, this.bitmapPaint);
            }
            if (this.maskBitmap != null) {
                canvas.drawBitmap(this.maskBitmap, null, magnifiedRect, this.bitmapPaint);
            }
            // Cursor circle whose diameter equals the brush size.
            canvas.drawCircle(this.magnifierWidth / 2 + this.magnifierLeft, this.magnifierHeight / 2, this.brushSize / 2, this.cursorPaint);
            canvas.clipRect(magnifiedRect, Region.Op.INTERSECT);
            // The stroke is in view coordinates; shifting by offset minus viewRect's corner maps
            // the touch point onto the magnifier's centre, matching the bitmaps beneath.
            canvas.translate(offsetX - this.viewRect.left, offsetY - this.viewRect.top);
            this.screenStroke.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!this.initialized) {
            this.viewWidth = getWidth();
            this.viewHeight = getHeight();
            this.magnifierWidth = this.viewWidth / 3;
            this.magnifierHeight = (int) ((this.viewWidth / 2) * 0.7d);
            this.defaultBrushSize = (int) (this.viewWidth * 0.005d);
            this.brushSize = this.defaultBrushSize;
            loadSourceBitmap();
            float scaleX = (float) this.sourceWidth / this.viewWidth;
            float scaleY = (float) this.sourceHeight / this.viewHeight;
            // fitScale is the larger of the two source-to-view ratios, whether shrinking or
            // enlarging. For example, source 2000x1000 in a 1000x1000 view gives 2 and a 1000x500
            // rect at top 250. Source 500x400 gives 0.5, enlarging to 1000x800. If neither ratio
            // exceeds 1 and one equals 1, fitScale stays 1.
            if (!(scaleX > 1.0f) && !(scaleY > 1.0f)) {
                if (scaleX < 1.0f && scaleY < 1.0f) {
                    if (!(scaleX > scaleY)) {
                        scaleX = scaleY;
                    }
                    this.fitScale = scaleX;
                }
            } else if (scaleX > 1.0f && scaleY > 1.0f) {
                this.fitScale = !(scaleX > scaleY) ? scaleY : scaleX;
            } else if (scaleX > 1.0f) {
                this.fitScale = scaleX;
            } else if (scaleY > 1.0f) {
                scaleX = scaleY;
                this.fitScale = scaleX;
            }
            int fittedWidth = (int) (this.sourceWidth / this.fitScale);
            int fittedHeight = (int) (this.sourceHeight / this.fitScale);
            this.viewRect.left = (this.viewWidth - fittedWidth) / 2;
            this.viewRect.top = (this.viewHeight - fittedHeight) / 2;
            this.viewRect.right = this.viewWidth - this.viewRect.left;
            this.viewRect.bottom = this.viewHeight - this.viewRect.top;
            if (this.bitmap != null) {
                this.grabCut.setImage(this.bitmap);
            }
            if (this.sourceWidth > 0 && this.maskBitmap == null) {
                if (!this.restoreFromHistory) {
                    this.maskScale = this.fitScale;
                    int maskWidth = this.sourceWidth;
                    int maskHeight = this.sourceHeight;
                    // halve the mask size until the allocation succeeds
                    while (true) {
                        try {
                            this.maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                            break;
                        } catch (Exception | OutOfMemoryError error) {
                            if (!(this.maskScale < 0.1d)) {
                                this.maskScale /= 2.0f;
                                maskWidth /= 2;
                                maskHeight /= 2;
                                continue;
                            }
                            break;
                        }
                    }
                } else {
                    this.maskScale = this.fitScale;
                    reloadFromHistory();
                }
            }
            if (this.maskBitmap != null) {
                // maskScale is recomputed from the real mask width so any halving is included. For
                // example, a 4000 wide source with fitScale 4 and a 2000 wide mask gives 0.5 * 4 =
                // 2. This step reads bitmap's width, so it assumes the source bitmap loaded.
                this.maskScale = (float) this.maskBitmap.getWidth() / this.bitmap.getWidth() * this.fitScale;
                this.maskCanvas.setBitmap(this.maskBitmap);
            }
            this.initialized = true;
        }
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    public final void clearInitialCut() {
        this.initialCut = false;
    }

    public final Bitmap getMaskBitmap() {
        return this.maskBitmap;
    }

    public final Bitmap getSourceBitmap() {
        return this.bitmap;
    }

    public final Rect getViewRect() {
        return this.viewRect;
    }

    public final float getZoom() {
        return this.zoom;
    }

    /**
     * Passes the source bitmap, the given bitmap, the view size and the path to the segmenter's
     * cutOut, and returns null when either bitmap is missing.
     */
    public final Bitmap grabCut(Bitmap bitmap, String path) {
        return (bitmap != null && this.bitmap != null) ? this.grabCut.cutOut(this.bitmap, bitmap, getWidth(), getHeight(), path) : null;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void redo() {
        if (this.history != null) {
            this.history.redo();
            reloadFromHistory();
        }
    }

    public final void release() {
        if (this.grabCut != null) {
            this.grabCut.hvRelease();
        }
    }

    /**
     * Moves the history to the given position and marks that the mask must be restored from
     * history during the first onSizeChanged; it does not reload the mask itself.
     */
    public final void setBrushSize(int position) {
        if (this.history != null) {
            this.restoreFromHistory = true;
            this.history.setPosition(position);
        }
    }

    public final void setHistory(HistoryStack historyStack) {
        this.history = historyStack;
    }

    public final void setLabels(String firstLabel, String secondLabel) {
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    /**
     * A null bitmap is ignored apart from the redraw. Otherwise the mask is replaced, bound to
     * maskCanvas, and the current history entry's result is restored or computed synchronously.
     */
    public final void setMaskBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.maskBitmap = bitmap;
            this.maskCanvas.setBitmap(this.maskBitmap);
            updateResult();
        }
        invalidate();
    }

    /**
     * Modes 0 and 1 paint green and blue at the default brush size, and mode 2 draws a red lasso 3
     * pixels wide. Any other value leaves mode, color and size unchanged.
     */
    public final void setMode(int mode) {
        if (mode == 0) {
            this.mode = 0;
            this.brushColor = Color.GREEN;
            this.brushSize = this.defaultBrushSize;
        } else if (mode == 1) {
            this.mode = 1;
            this.brushColor = Color.BLUE;
            this.brushSize = this.defaultBrushSize;
        } else if (mode == 2) {
            this.mode = 2;
            this.brushColor = Color.RED;
            this.brushSize = 3;
        }
    }

    /**
     * Only swaps the bitmap and its size. fitScale, viewRect and the mask are set up just once in
     * onSizeChanged, and the segmenter's image only there, so after layout they keep their earlier
     * values.
     */
    public final void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.sourceResId = 0;
        this.sourcePath = "";
        this.sourceWidth = this.bitmap.getWidth();
        this.sourceHeight = this.bitmap.getHeight();
        invalidate();
    }

    /**
     * The old bitmap is recycled before the new one loads, and the loaded image is not passed to
     * the segmenter here.
     */
    public final void setSourcePath(String path) {
        BitmapUtils.recycle(this.bitmap);
        this.sourceResId = 0;
        this.sourcePath = path;
        loadSourceBitmap();
        invalidate();
    }

    /**
     * Keeps a reference to the given Rect, so later pinch and pan changes modify the caller's
     * object directly.
     */
    public final void setViewRect(Rect rect) {
        this.viewRect = rect;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public final void undo() {
        if (this.history != null) {
            this.history.undo();
            reloadFromHistory();
        }
    }
}
