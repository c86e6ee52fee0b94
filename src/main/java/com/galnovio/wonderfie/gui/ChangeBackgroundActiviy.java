/*
 * Lets the user put a photo onto a chosen background, adjust the photo's colours, add text on top
 * and save the result as a PNG. Photos go onto backgroundCanvas as pinch widgets, and text goes
 * onto frontCanvas. The scene or plain colour behind them is drawn by backgroundImage, with
 * frontImage as the scene's overlay. Tab clicks go through selectTab and dismissTab, which fill
 * the shared panelLayout with the scene list, the colour-adjust sliders, the font list or the
 * colour grid. Results from the scene shop, the photo picker and the crop screen come back through
 * onActivityResult by request code. saveImage captures canvasLayout on a worker thread and then
 * opens the gallery or the preview, or returns a result.
 */
package com.galnovio.wonderfie.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.graphlibray.util.BitmapUtils;
import com.galnovio.graphlibray.view.MyImageView;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.data.template.TemplateQuery;
import com.galnovio.wonderfie.dialog.MessageDialog;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.feature.FeatureGate;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.photo.ImageSaver;
import com.galnovio.wonderfie.photo.gui.PhotoGalleryActivity;
import com.galnovio.wonderfie.photo.gui.PhotoPreviewActivity;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;
import com.galnovio.wonderfie.source.font.ColorGridAdapter;
import com.galnovio.wonderfie.source.font.FontDataLoader;
import com.galnovio.wonderfie.source.font.FontListAdapter;
import com.galnovio.wonderfie.source.scene.DefaultSceneProvider;
import com.galnovio.wonderfie.source.scene.Scene;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.template.adapter.SceneAdapter;
import com.galnovio.wonderfie.view.BubbleLinearLayout;
import com.galnovio.wonderfie.view.horizontallist.AdapterView;
import com.galnovio.wonderfie.view.horizontallist.HListView;
import com.galnovio.wonderfie.view.multiview.MultiTouchView;
import com.galnovio.wonderfie.view.multiview.PinchTextWidget;
import com.galnovio.wonderfie.view.multiview.PinchWidget;
import com.galnovio.wonderfiegraph.R;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Editor screen that handles its own clicks, tab touch feedback and slider changes. Most helpers
 * share the view fields set up in initView, so initView must run before any of them.
 */
public class ChangeBackgroundActiviy extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Loader that uses the image cache directory; it is used for scenes, backgrounds and the
     * border icons.
     */
    private ImageLoader imageLoader;
    /**
     * ARGB_8888 loader that is used for photo widgets, so they keep an alpha channel.
     */
    private ImageLoader argbImageLoader;
    /**
     * Intent extras, kept so that saveImage can add the saved file path to them and pass them on.
     */
    private Bundle extras;

    /**
     * Area available for the composed image: the screen width, and the screen height minus 45dp
     * and 60dp (see initView).
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the background after it is fitted into the screen area. setBackgrounds computes it,
     * and new photo widgets use it as their canvas size.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Scene shown behind the photo; null while a gallery image or a plain colour is used as the
     * background.
     */
    private Scene selectedScene = null;
    private HListView sceneList;
    private SceneAdapter sceneAdapter;

    private ImageView backgroundImage;
    private ImageView frontImage;

    private Bitmap closeIcon, zoomIcon;
    private int iconSize;
    private MultiTouchView backgroundCanvas;
    MultiTouchView frontCanvas;

    LinearLayout toolbarLayout;
    private RelativeLayout backgroundTab;
    private RelativeLayout photoTab;
    RelativeLayout adjustTab;
    private RelativeLayout cropTab;
    private RelativeLayout textTab;
    LinearLayout contentLayout;
    RelativeLayout fontTab;
    RelativeLayout colorTab;
    private ImageView closeButton;
    private TextView resetButton;
    private LinearLayout bubbleLayout;
    private LinearLayout panelLayout;
    private RelativeLayout panelContainer;
    private View panelDivider;
    /**
     * Tab whose panel is open, or null when no panel is shown. selectTab and dismissTab read it to
     * toggle panels and to decide what a colour-grid click changes.
     */
    View activeTab;
    private RelativeLayout canvasLayout;
    private LinearLayout sceneLayout;
    private MyImageView showButton;
    private MyImageView hideButton;
    private MyImageView photoButton;

    SeekBar lumSeekBar, hueSeekBar, satSeekBar, conSeekBar;
    /**
     * Adjustment values on a 0..255 scale, where 127 means unchanged. They are used only when
     * backgroundCanvas holds no widget, and then they feed updateColorFilter for the whole
     * background.
     */
    private int lumValue = 127;
    private int hueValue = 127;
    private int satValue = 127;
    private int conValue = 127;

    HListView fontList;
    FontListAdapter fontAdapter;
    private FontDataLoader fontManager;
    private GridView fontGrid;
    private ColorGridAdapter colorAdapter;

    /**
     * Bitmaps currently owned by the screen; setBackgrounds and onDestroy recycle them.
     */
    private Bitmap backgroundBitmap;
    private Bitmap frontBitmap;

    // UI
    private static final String uiStyle = ConfigStore.getInstance().getValue("GalleryUi", "ui");

    /**
     * Swaps in a new background and overlay and recycles the previous pair, so callers must not
     * use a bitmap once they have replaced it. The canvas geometry is recomputed only on the first
     * call or when the new background's size differs from the old one.
     */
    private final void setBackgrounds(Bitmap bg, Bitmap front) {
        boolean isSizeChange = false;

        // A null bg while an old background exists leaves isSizeChange false, so the previous
        // layout size stays in place.
        if (backgroundBitmap != null) {
            if (bg != null) {
                isSizeChange = backgroundBitmap.getWidth() != bg.getWidth() || backgroundBitmap.getHeight() != bg.getHeight();
            }
        } else {
            isSizeChange = true;
        }

        // Background
        BitmapUtils.recycle(backgroundBitmap);
        backgroundBitmap = bg;
        BitmapUtils.recycle(frontBitmap);
        frontBitmap = front;

        backgroundImage.setImageBitmap(backgroundBitmap);
        backgroundImage.setBackgroundColor(Color.WHITE);
        frontImage.setImageBitmap(frontBitmap);

        if (isSizeChange) {
            // Fits the bitmap into the screen area while keeping its aspect ratio. For example, a
            // 2000x1000 bitmap in a 1080x1500 area scales by min(0.54, 1.5) = 0.54 to 1080x540.
            int bitmapWidth = backgroundBitmap.getWidth();
            int bitmapHeight = backgroundBitmap.getHeight();
            float bitmapScale = Math.min((float) screenWidth / bitmapWidth, (float) screenHeight / bitmapHeight);
            bitmapWidth = (int) (bitmapWidth * bitmapScale);
            bitmapHeight = (int) (bitmapHeight * bitmapScale);
            this.bitmapWidth = bitmapWidth;
            this.bitmapHeight = bitmapHeight;

            // Outside the PicBot style, canvasLayout is resized to match the fitted bitmap
            // exactly.
            if (!uiStyle.equals("PicBot")) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
                lp.width = bitmapWidth;
                lp.height = bitmapHeight;
                canvasLayout.setLayoutParams(lp);
            }

            // Existing photo widgets go back to the origin and take the new canvas size. This also
            // covers widgets that were added before any background was set, such as the one
            // initView adds before applyScene.
            for (PinchWidget widget : backgroundCanvas.getWidgets()) {
                widget.setTranslateX(0.0f);
                widget.setTranslateY(0.0f);
                widget.setCanvasSize(bitmapWidth, bitmapHeight);
            }
        }
    }

    /**
     * Opens the panel for a tab, or closes it when the same tab is clicked again. When switching
     * between tabs, the old panel is dismissed without animation so the container stays visible,
     * and only the first opening plays the slide-in animation.
     */
    private void selectTab(View view) {
        if (activeTab != null) {
            if (activeTab == view) {
                dismissTab(true);
                return;
            }

            dismissTab(false);
        } else {
            panelContainer.setVisibility(View.VISIBLE);
            Animation animIn = AnimationUtils.loadAnimation(this, R.a.a);
            panelContainer.startAnimation(animIn);
        }

        setTabHighlight(view, true);
        activeTab = view;

        if (activeTab == backgroundTab) {
            showBackgroundPanel();
        } else if (activeTab == adjustTab) {
            // PicBot uses smaller labels (8sp) and wider titles (60dp instead of 50dp).
            int textSize = uiStyle.equals("PicBot") ? 8 : 12;
            panelLayout.removeAllViews();
            panelLayout.setOrientation(LinearLayout.VERTICAL);
            resetButton.setVisibility(View.VISIBLE);

            // The sliders start from the values of the last photo widget; without one, they start
            // from the screen-wide fields.
            PinchWidget widget = getSelectedWidget();
            int titleWidth = DensityUtil.dpToPx(this, 50);
            if (uiStyle.equals("PicBot")) {
                titleWidth = DensityUtil.dpToPx(this, 60);
            }
            int padding = DensityUtil.dpToPx(this, 10);
            int smallIconSize = DensityUtil.dpToPx(this, 20);
            panelLayout.setPadding(padding, padding, padding, 0);

            LinearLayout.LayoutParams lowerLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lowerLp.bottomMargin = padding;

            LinearLayout.LayoutParams seekbarLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            seekbarLp.weight = 1;

            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(smallIconSize, smallIconSize);
            seekbarLp.leftMargin = padding;

            Drawable progressDrawable = null;
            Drawable thumbDrawable = null;

            // Each of the four rows below has a label, a 0..255 slider and a reset icon. The four
            // reset icons share one id and are told apart in onClick by their tags "Lum", "Con",
            // "Sat" and "Hue".
            LinearLayout solinearLayout = null;
            TextView textView = null;

            // 亮度
            progressDrawable = getResources().getDrawable(R.drawable.graph_seekbar_progress_style);
            thumbDrawable = getResources().getDrawable(R.drawable.graph_seekbar_thumb);

            solinearLayout = new LinearLayout(this);
            solinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            solinearLayout.setGravity(Gravity.CENTER);

            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.b.j));
            textView.setTextSize(textSize);
            textView.setText(R.string.wf_graph_edit_brightness);
            solinearLayout.addView(textView, titleWidth, LayoutParams.WRAP_CONTENT);

            int progress;
            if (widget != null) {
                progress = widget.getLuminance();
            } else {
                progress = lumValue;
            }
            lumSeekBar = new SeekBar(this);
            lumSeekBar.setProgressDrawable(progressDrawable);
            lumSeekBar.setThumb(thumbDrawable);
            // Fixed ids let the sliders be found by id; onProgressChanged itself compares the
            // SeekBar references.
            lumSeekBar.setId(201407_09_00);
            lumSeekBar.setMax(255);
            if (uiStyle.equals("PicBot")) {
                lumSeekBar.setPadding(padding, 0, padding, 0);
            } else {
                lumSeekBar.setPadding(smallIconSize, 0, smallIconSize, 0);
            }
            // A progress set from code reaches onProgressChanged with fromUser false, so it
            // changes nothing.
            lumSeekBar.setProgress(progress);
            lumSeekBar.setOnSeekBarChangeListener(this);
            solinearLayout.addView(lumSeekBar, seekbarLp);

            MyImageView iconButton = new MyImageView(this);
            iconButton.setImageResource(R.drawable.graph_refresh);
            iconButton.setId(201407_09_04);
            iconButton.setTag("Lum");
            iconButton.setOnClickListener(this);
            solinearLayout.addView(iconButton, buttonLp);

            panelLayout.addView(solinearLayout, lowerLp);

            // 对比度
            progressDrawable = getResources().getDrawable(R.drawable.graph_seekbar_progress_style);
            thumbDrawable = getResources().getDrawable(R.drawable.graph_seekbar_thumb);

            solinearLayout = new LinearLayout(this);
            solinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            solinearLayout.setGravity(Gravity.CENTER);

            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.b.j));
            textView.setTextSize(textSize);
            textView.setText(R.string.wf_graph_edit_contrast);
            solinearLayout.addView(textView, titleWidth, LayoutParams.WRAP_CONTENT);

            if (widget != null) {
                progress = widget.getContrast();
            } else {
                progress = conValue;
            }
            conSeekBar = new SeekBar(this);
            conSeekBar.setProgressDrawable(progressDrawable);
            conSeekBar.setThumb(thumbDrawable);
            conSeekBar.setId(201407_09_03);
            conSeekBar.setMax(255);
            if (uiStyle.equals("PicBot")) {
                conSeekBar.setPadding(padding, 0, padding, 0);
            } else {
                conSeekBar.setPadding(smallIconSize, 0, smallIconSize, 0);
            }
            conSeekBar.setProgress(progress);
            conSeekBar.setOnSeekBarChangeListener(this);
            solinearLayout.addView(conSeekBar, seekbarLp);

            iconButton = new MyImageView(this);
            iconButton.setImageResource(R.drawable.graph_refresh);
            iconButton.setId(201407_09_04);
            iconButton.setTag("Con");
            iconButton.setOnClickListener(this);
            solinearLayout.addView(iconButton, buttonLp);

            panelLayout.addView(solinearLayout, lowerLp);

            // 饱和度
            progressDrawable = getResources().getDrawable(R.drawable.graph_seekbar_progress_style);
            thumbDrawable = getResources().getDrawable(R.drawable.graph_seekbar_thumb);

            solinearLayout = new LinearLayout(this);
            solinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            solinearLayout.setGravity(Gravity.CENTER);

            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.b.j));
            textView.setTextSize(textSize);
            textView.setText(R.string.wf_graph_edit_saturation);
            solinearLayout.addView(textView, titleWidth, LayoutParams.WRAP_CONTENT);

            if (widget != null) {
                progress = widget.getSaturation();
            } else {
                progress = satValue;
            }
            satSeekBar = new SeekBar(this);
            satSeekBar.setProgressDrawable(progressDrawable);
            satSeekBar.setThumb(thumbDrawable);
            satSeekBar.setId(201407_09_02);
            satSeekBar.setMax(255);
            if (uiStyle.equals("PicBot")) {
                satSeekBar.setPadding(padding, 0, padding, 0);
            } else {
                satSeekBar.setPadding(smallIconSize, 0, smallIconSize, 0);
            }
            satSeekBar.setProgress(progress);
            satSeekBar.setOnSeekBarChangeListener(this);
            solinearLayout.addView(satSeekBar, seekbarLp);

            iconButton = new MyImageView(this);
            iconButton.setImageResource(R.drawable.graph_refresh);
            iconButton.setId(201407_09_04);
            iconButton.setTag("Sat");
            iconButton.setOnClickListener(this);
            solinearLayout.addView(iconButton, buttonLp);

            panelLayout.addView(solinearLayout, lowerLp);

            // 色彩
            progressDrawable = getResources().getDrawable(R.drawable.graph_seekbar_progress_style);
            thumbDrawable = getResources().getDrawable(R.drawable.graph_seekbar_thumb);

            solinearLayout = new LinearLayout(this);
            solinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            solinearLayout.setGravity(Gravity.CENTER);

            textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.b.j));
            textView.setTextSize(textSize);
            textView.setText(R.string.wf_graph_edit_color);
            solinearLayout.addView(textView, titleWidth, LayoutParams.WRAP_CONTENT);

            if (widget != null) {
                progress = widget.getHue();
            } else {
                progress = hueValue;
            }
            hueSeekBar = new SeekBar(this);
            hueSeekBar.setProgressDrawable(progressDrawable);
            hueSeekBar.setThumb(thumbDrawable);
            hueSeekBar.setId(201407_09_01);
            hueSeekBar.setMax(255);
            if (uiStyle.equals("PicBot")) {
                hueSeekBar.setPadding(padding, 0, padding, 0);
            } else {
                hueSeekBar.setPadding(smallIconSize, 0, smallIconSize, 0);
            }
            hueSeekBar.setProgress(progress);
            hueSeekBar.setOnSeekBarChangeListener(this);
            solinearLayout.addView(hueSeekBar, seekbarLp);

            iconButton = new MyImageView(this);
            iconButton.setImageResource(R.drawable.graph_refresh);
            iconButton.setId(201407_09_04);
            iconButton.setTag("Hue");
            iconButton.setOnClickListener(this);
            solinearLayout.addView(iconButton, buttonLp);

            panelLayout.addView(solinearLayout, lowerLp);

            // Photo widgets cannot be edited while the adjust panel is open; dismissTab makes them
            // editable again.
            setWidgetsEditable(false);

            // In the PicBot style, the bubble container is moved under the adjust tab.
            if (uiStyle.equals("PicBot")) {
                DensityUtil.dpToPx(this, 5);
                DensityUtil.dpToPx(this, 15);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
                lp.setMargins(5, 0, 5, 0);
                bubbleLayout.setLayoutParams(lp);

                BubbleLinearLayout bubble = (BubbleLinearLayout) bubbleLayout;
                bubble.setAnchorView(adjustTab);
                bubble.updateBubble();
            }
        } else if (activeTab == fontTab) {
            panelLayout.removeAllViews();
            panelLayout.setOrientation(LinearLayout.VERTICAL);
            panelLayout.setPadding(0, 0, 0, 0);

            // New font list
            if (fontList == null) {
                fontList = new HListView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 65));
                fontList.setLayoutParams(lp);
            }
            panelLayout.addView(fontList);

            // Fonts are fetched only once, with caching on. Later openings only refresh the
            // existing adapter.
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            } else {
                RequestParams params = new RequestParams();
                params.setCacheEnabled(true);
                getFontManager().execute(FontDataLoader.LOAD_FONTS, params, new ResultListener() {

                    @Override
                    public final void onResult(TaskResult result) {
                        fontAdapter = new FontListAdapter(ChangeBackgroundActiviy.this, (List<?>) result.getData());
                        fontList.setAdapter(fontAdapter);
                        // This runs when the fonts arrive, so the current text widget's font is
                        // marked in the list at that point.
                        syncFontSelection();
                    }
                });
            }
        } else if (activeTab == colorTab) {
            showColorPanel();
        }
    }

    /**
     * Expects a tab whose child 0 is its TextView and child 1 an ImageView tagged with a drawable
     * name. Selection appends "_active" to that name, so a tag "bg" becomes "bg_active". If no
     * drawable has that name, the lookup returns 0 and the icon is left unchanged.
     */
    private void setTabHighlight(View view, boolean isSelected) {
        RelativeLayout tab = (RelativeLayout) view;
        ImageView iconView = (ImageView) tab.getChildAt(1);
        TextView textView = (TextView) tab.getChildAt(0);
        String tag = iconView.getTag().toString();

        if (isSelected) {
            tag += "_active";
            textView.setTextColor(getResources().getColor(R.b.i));
        } else {
            textView.setTextColor(getResources().getColor(R.b.j));
        }

        int resId = WFApp.getInstance().getResourceId("drawable", tag);
        if (resId > 0) {
            iconView.setImageResource(resId);
        }
    }

    /**
     * Asks for text in a modal dialog. With a null widget, confirming creates a new text widget;
     * otherwise it edits the given widget. Confirming with empty text changes nothing.
     */
    private void showTextDialog(final PinchTextWidget textWidget) {

        final MessageDialog2 messageDialog = new MessageDialog2(ChangeBackgroundActiviy.this);
        messageDialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setHint(R.string.wf_source_text_input_hint);
        String inputText;
        // When editing, the dialog is filled with the current text and the cursor is placed at its
        // end.
        if (textWidget != null) {
            inputText = textWidget.getText();
            input.setText(inputText);
            input.setSelection(input.getText().toString().length());
        }
        layout.addView(input, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        messageDialog.setBody(layout);
        messageDialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {

            @Override
            public final void onConfirm() {
                String s = input.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    if (textWidget == null) {
                        // A new text widget uses the current on-screen size of canvasLayout as its
                        // canvas and a 30dp text size, and it is selected at once so the text
                        // tools apply to it.
                        int i = canvasLayout.getWidth();
                        int j = canvasLayout.getHeight();
                        PinchTextWidget widget = new PinchTextWidget(s);
                        widget.setCanvasSize(i, j);
                        widget.setTextSize((float) DensityUtil.dpToPx(ChangeBackgroundActiviy.this, 30));
                        frontCanvas.addWidget(widget);
                        frontCanvas.selectWidget(widget);
                    } else {
                        textWidget.setText(s);
                    }
                    frontCanvas.invalidate();

                    // Shows the text tools, which replace the tab bar after a confirmed edit.
                    showTextTools();
                }
            }
        });
        messageDialog.setNegativeButton(android.R.string.cancel, null);
        messageDialog.show();
    }

    // Swaps the tab bar for the text tools
    private void showTextTools() {
        // The font and colour tabs live inside contentLayout, so their highlights are cleared
        // whenever it is shown.
        toolbarLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        setTabHighlight(fontTab, false);
        setTabHighlight(colorTab, false);
    }

    // Marks the font of the selected text in the font list
    private void syncFontSelection() {
        // Widgets added to frontCanvas in this class are always PinchTextWidget, which is what
        // makes the cast safe. Nothing happens until the font list has loaded.
        if (fontAdapter != null && frontCanvas != null) {
            PinchTextWidget textWidget = (PinchTextWidget) frontCanvas.getCurrentWidget();
            if (textWidget != null) {
                fontAdapter.setSelectedFont(textWidget.getFontName());
                fontAdapter.notifyDataSetChanged();
                fontList.scrollToItem(fontAdapter.getSelectedPosition());
            }
        }
    }

    // Brings the tab bar back when the text tools are shown
    private void hideTextTools() {
        // Does nothing while the text tools are already hidden. Otherwise it also closes any open
        // panel with animation.
        if (contentLayout.getVisibility() != View.GONE) {
            toolbarLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            dismissTab(true);
        }
    }

    /**
     * Decodes the photo within the screen-sized bounds and adds it as a widget; a failed decode is
     * ignored.
     */
    private void loadPhoto(String path) {
        Bitmap bitmap = argbImageLoader.loadBitmap(path, new com.c.a.b.a.e(screenWidth, screenHeight));
        if (bitmap != null) {
            addPhotoWidget(bitmap);
        }
    }

    /**
     * The widget is sized against the fitted background size (bitmapWidth, bitmapHeight).
     * fitToCanvas runs before it is added, while the centring and the matrix update run after it
     * is added.
     */
    private void addPhotoWidget(Bitmap bitmap) {
        PinchWidget widget = new PinchWidget(bitmap);
        widget.setCanvasSize(bitmapWidth, bitmapHeight);
        widget.fitToCanvas();
        backgroundCanvas.addWidget(widget);
        widget.moveToCenter();
        widget.updateMatrix();
        backgroundCanvas.invalidate();
    }

    /**
     * Starts the named activity for a result with "fromCamera" set to true. The replies come back
     * to onActivityResult under the given request code: 14801 for the scene shop and 14900 for the
     * background picker.
     */
    private void startActivityByName(String activityName, int requestCode) {
        Bundle b = new Bundle();
        b.putBoolean("fromCamera", true);
        ActivityArgs args = new ActivityArgs();
        args.setExtras(b);
        args.setRequestCode(requestCode);
        openActivity(args, activityName);
    }

    /**
     * Does nothing when the canvas has no widget list.
     */
    private void setWidgetsEditable(boolean isEditable) {
        List<PinchWidget> list = backgroundCanvas.getWidgets();
        if (list != null) {
            for (PinchWidget widget : list) {
                widget.setEditable(isEditable);
            }
            backgroundCanvas.invalidate();
        }
    }

    /**
     * Undoes what selectTab set up for the active tab. Closing the background panel drops
     * sceneList, so scene results that arrive late only update the adapter. Closing the adjust
     * panel drops the slider references and unlocks the widgets.
     */
    private void dismissTab(boolean shouldAnim) {
        if (activeTab != null) {
            setTabHighlight(activeTab, false);

            if (activeTab == backgroundTab) {
                sceneList = null;
                showButton.setVisibility(View.GONE);
                sceneLayout.setVisibility(View.GONE);

                if (!uiStyle.equals("PicBot")) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            } else if (activeTab == adjustTab) {
                lumSeekBar = null;
                hueSeekBar = null;
                satSeekBar = null;
                resetButton.setVisibility(View.INVISIBLE);
                setWidgetsEditable(true);
            }

            if (shouldAnim) {
                // The container is hidden before the slide-out animation starts; the animation
                // still plays on the now-hidden view.
                if (panelContainer.getVisibility() != View.GONE) {
                    panelContainer.setVisibility(View.GONE);
                    Animation animOut = AnimationUtils.loadAnimation(this, R.a.b);
                    panelContainer.startAnimation(animOut);
                }
            }
            activeTab = null;
        }
    }

    // 选场景或从相册选背景
    private void loadBackground(String path) {
        // An empty path or a failed decode leaves the current background untouched. On success,
        // the scene selection is cleared and the overlay is removed, because setBackgrounds gets a
        // null front.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = imageLoader.loadBitmap(path, new com.c.a.b.a.e(screenWidth, screenHeight));
            if (bitmap != null) {
                selectedScene = null;
                if (sceneAdapter != null) {
                    sceneAdapter.setSelectedPosition(-1);
                    sceneAdapter.notifyDataSetChanged();
                }
                if (sceneList != null) {
                    sceneList.scrollToItem(0);
                }
                setBackgrounds(bitmap, null);
            }
        }
    }

    /**
     * Returns the most recently added widget on backgroundCanvas, not necessarily the one the user
     * touched. It returns null when there are no widgets.
     */
    final PinchWidget getSelectedWidget() {
        PinchWidget widget = null;
        List<PinchWidget> list = backgroundCanvas.getWidgets();
        if (list != null && list.size() != 0) {
            widget = list.get(list.size() - 1);
        }
        return widget;
    }

    /**
     * Rebuilds the background panel as a row: an optional "download more" entry, then the
     * horizontal scene list. The scene data is requested again each time the panel opens.
     */
    private void showBackgroundPanel() {
        panelLayout.removeAllViews();

        int padding = DensityUtil.dpToPx(this, 5);
        int height = DensityUtil.dpToPx(this, 70);

        panelLayout.setPadding(padding, padding, padding, padding);

        LinearLayout solinearLayout = new LinearLayout(this);
        solinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The download entry is shown unless the config value is exactly the string "true".
        if (!"true".equals(ConfigStore.getInstance().getValue("WonderfieSource", "disableDownload"))) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    startActivityByName("com.galnovio.wonderfie.source.scene.SceneShopActivity", 14801);
                }
            });
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int padding2 = padding * 2;
            linearLayout.setPadding(0, padding2, 0, padding2);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.basic_ic_download_more);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            linearLayout.addView(imageView, lp);

            lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            TextView textView = new TextView(this);
            textView.setTextSize(10);
            textView.setTextColor(getResources().getColor(R.b.j));
            textView.setText(R.string.wf_source_download_more);
            linearLayout.addView(textView, lp);

            solinearLayout.addView(linearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        sceneList = new HListView(this);
        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, int i) {
                // Clicking the scene that is already selected does nothing. Any other scene is
                // selected and drawn straight away.
                if (sceneAdapter != null && sceneAdapter.getSelectedPosition() != i) {
                    sceneAdapter.setSelectedPosition(i);
                    sceneAdapter.notifyDataSetChanged();
                    selectedScene = (Scene) sceneAdapter.getItem(i);
                    applyScene();
                }
            }
        });
        solinearLayout.addView(sceneList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadScenes();
        panelLayout.addView(solinearLayout, LayoutParams.MATCH_PARENT, height);

        // In the PicBot style, the scene list sits in a bubble anchored to the background tab;
        // otherwise it is shown in sceneLayout.
        if (uiStyle.equals("PicBot")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubbleLayout.getLayoutParams();
            lp.setMargins(5, 0, 5, 0);
            bubbleLayout.setLayoutParams(lp);

            BubbleLinearLayout bubble = (BubbleLinearLayout) bubbleLayout;
            bubble.setAnchorView(backgroundTab);

            Rect displayFrame = new Rect();
            backgroundTab.getGlobalVisibleRect(displayFrame);
            bubble.updateBubble();
        } else {
            sceneLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the scene list, passing the current scene so the result can report its index. The
     * result map carries "list" and "index", and that index is then marked and scrolled to.
     */
    private void loadScenes() {
        TemplateQuery dataLoader = new TemplateQuery(ChangeBackgroundActiviy.this);
        RequestParams params = new RequestParams(selectedScene);
        dataLoader.execute(201411_13_01, params, new ResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public final void onResult(TaskResult result) {
                Map<String, Object> map = (Map<String, Object>) result.getData();
                final List<Scene> list = (List<Scene>) map.get("list");
                int defaultSel = (Integer) map.get("index");

                // The adapter is created only on the first result and keeps its own cache-less
                // loader. Later results only replace its data.
                if (sceneAdapter == null) {
                    sceneAdapter = new SceneAdapter(ChangeBackgroundActiviy.this, list, new ImageLoader((byte) 0), new SceneAdapter.ThumbProvider() {

                        @Override
                        public final Object getThumb(int position) {
                            return list.get(position).getThumb();
                        }
                    });
                } else {
                    sceneAdapter.setData(list);
                }
                // sceneList is null when the result arrives after dismissTab; only the adapter is
                // updated then.
                if (sceneList != null) {
                    sceneList.setAdapter(sceneAdapter);
                }
                sceneAdapter.setSelectedPosition(defaultSel);
                sceneAdapter.notifyDataSetChanged();
                if (sceneList != null) {
                    sceneList.scrollToItem(defaultSel);
                }
            }
        });
    }

    /**
     * With no selected scene, both bitmaps become null and backgroundImage shows only its white
     * background colour.
     */
    private void applyScene() {
        Bitmap bg = null;
        Bitmap front = null;

        if (selectedScene != null) {
            bg = selectedScene.getBgBitmap(imageLoader, screenWidth, screenHeight);
            front = selectedScene.getFrontBitmap(imageLoader, screenWidth, screenHeight);
        }
        setBackgrounds(bg, front);
    }

    /**
     * Created on first use; fonts and colours share this one loader.
     */
    private FontDataLoader getFontManager() {
        if (fontManager == null) {
            fontManager = new FontDataLoader(this);
        }
        return fontManager;
    }

    /**
     * Builds the colour filter for the whole background from the four fields. The steps run in
     * this order: brightness, saturation, hue rotation, then contrast. postConcat applies each
     * later matrix after the ones already added.
     */
    private void updateColorFilter() {
        ColorMatrix matrix;

        // Brightness adds an offset to R, G and B: a value of 0 gives -127, 127 gives 0 and 255
        // gives +128.
        int lumAdjust = lumValue - 127;
        matrix = new ColorMatrix();
        matrix.set(new float[] { 1.0f, 0.0f, 0.0f, 0.0f, lumAdjust,

                0.0f, 1.0f, 0.0f, 0.0f, lumAdjust, 0.0f, 0.0f, 1.0f, 0.0f, lumAdjust,

                0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        ColorMatrix lumLight = matrix;

        // The result is passed to setRotate, which takes degrees. A value of 127 gives 0; 255
        // gives 128 / 15.875 / 127 * 180, about 11.4; 0 gives about -11.3.
        float radianAdjust = ((hueValue - 127.0f) / 15.875f / 127.0f) * 180.0f;
        matrix = new ColorMatrix();
        matrix.setRotate(0, radianAdjust);
        matrix.setRotate(1, radianAdjust);
        matrix.setRotate(2, radianAdjust);
        ColorMatrix rotateColor = matrix;

        // A value of 127 gives 1.0 (no change), 0 gives grey, and 255 gives about 2.0.
        float satAdjust = (float) (satValue) / 127.0f;

        matrix = new ColorMatrix();
        matrix.setSaturation(satAdjust);
        ColorMatrix satColor = matrix;

        // Scales R, G and B together: 0 gives 0.5, 127 gives 255/256 and 255 gives about 1.5.
        double conAdjust = (conValue + 128) / 256.0f;
        matrix = new ColorMatrix();
        matrix.set(new float[] { (float) conAdjust, 0.0f, 0.0f, 0.0f, 0.0f,

                0.0f, (float) conAdjust, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, (float) conAdjust, 0.0f, 0.0f,

                0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        ColorMatrix conColor = matrix;

        matrix = new ColorMatrix();
        matrix.postConcat(lumLight);
        matrix.postConcat(satColor);
        matrix.postConcat(rotateColor);
        matrix.postConcat(conColor);

        backgroundImage.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Shows the colour grid. A pick recolours the current text when the colour tab is active, or
     * replaces the background with a plain colour when the background tab is active. Any other
     * active tab ignores the pick.
     */
    private void showColorPanel() {
        panelLayout.removeAllViews();
        panelLayout.setOrientation(LinearLayout.VERTICAL);

        int padding1 = DensityUtil.dpToPx(this, 5);
        int padding2 = DensityUtil.dpToPx(this, 10);

        panelLayout.setPadding(padding2, padding1, padding2, padding1);

        // The grid is built once. columnWidth holds how many 30dp cells fit the screen width minus
        // 20dp, capped at 15, and one fewer column than that is used. At density 3 on a 1080px
        // screen: 1020 / 90 = 11, so there are 10 columns and the width is 99 * 10 - 9 = 981px.
        if (fontGrid == null) {
            fontGrid = new GridView(this);

            int spacing = DensityUtil.dpToPx(this, 3);
            int width = DensityUtil.dpToPx(this, 30);
            int columnWidth = (ScreenUtils.getScreenWidth(this) - DensityUtil.dpToPx(this, 20)) / width;
            if (columnWidth > 15) {
                columnWidth = 15;
            }
            int lastWidget = columnWidth - 1;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((width + spacing) * lastWidget - spacing, LayoutParams.WRAP_CONTENT);
            fontGrid.setLayoutParams(lp);
            fontGrid.setColumnWidth(width);
            fontGrid.setNumColumns(lastWidget);
            fontGrid.setHorizontalSpacing(spacing);
            fontGrid.setVerticalSpacing(spacing);
        }
        panelLayout.addView(fontGrid);

        // Colours are fetched only once; the click listener is attached when they arrive.
        if (colorAdapter == null) {
            RequestParams params = new RequestParams();
            getFontManager().execute(FontDataLoader.LOAD_COLORS, params, new ResultListener() {

                @Override
                public final void onResult(TaskResult result) {
                    String[] colors = (String[]) result.getData();
                    colorAdapter = new ColorGridAdapter(ChangeBackgroundActiviy.this, colors);
                    fontGrid.setAdapter(colorAdapter);

                    fontGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(android.widget.AdapterView<?> adapterview, View view, int position, long id) {
                            if (frontCanvas != null) {
                                // The colours are strings passed to Color.parseColor, which throws
                                // on a string it cannot parse.
                                String color = (String) colorAdapter.getItem(position);
                                if (activeTab == colorTab) {
                                    PinchTextWidget textWidget = (PinchTextWidget) frontCanvas.getCurrentWidget();
                                    if (textWidget != null) {
                                        textWidget.setTextColor(Color.parseColor(color));
                                        frontCanvas.invalidate();
                                    }
                                } else if (activeTab == backgroundTab) {
                                    // A plain colour replaces any scene or image: the selection
                                    // mark is cleared and the image is removed, leaving only the
                                    // background colour.
                                    selectedScene = null;
                                    if (sceneAdapter != null) {
                                        sceneAdapter.setSelectedPosition(-1);
                                    }
                                    backgroundImage.setImageBitmap(null);
                                    backgroundImage.setBackgroundColor(Color.parseColor(color));
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Saves the composition as a PNG and hands the file path on. The capture and the save run on a
     * new thread, and the dialogs and navigation go back to the UI thread.
     */
    private void saveImage() {
        WFApp.getInstance().showLoadingCancelable(ChangeBackgroundActiviy.this, "", false);

        // Selections are cleared and redraws queued before the capture starts.
        if (backgroundCanvas != null) {
            backgroundCanvas.clearSelection();
            backgroundCanvas.invalidate();
        }
        if (frontCanvas != null) {
            frontCanvas.clearSelection();
            frontCanvas.invalidate();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The capture runs only after this one-second pause, which comes after the
                    // redraws above were queued.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                String gaKey = "Background:";
                String tag;
                // The tracking label reads, for example, "Background:Custom Lum:127 Con:127
                // Hue:127 Sat:127" with no scene and a photo widget present.
                if (selectedScene == null) {
                    tag = gaKey + "Custom";
                } else {
                    tag = gaKey + selectedScene.getSeq();
                }

                PinchWidget widget = getSelectedWidget();
                if (widget != null) {
                    tag += " Lum:" + widget.getLuminance() + " Con:" + widget.getContrast() + " Hue:" + widget.getHue() + " Sat:" + widget.getSaturation();
                }
                trackEvent(R.string.ga_save, tag);

                // The file name uses the current time in milliseconds, for example
                // IMG_1700000000000.png in the photo directory.
                final String filepath = FileUtils.getPhotoDir() + "IMG_" + new Date().getTime() + ".png";
                try {
                    // The layout is captured and saved off the UI thread. Any failure is printed,
                    // the loading indicator dismissed and a message shown.
                    Bitmap bitmap = BitmapFileUtils.captureView(canvasLayout);
                    ImageSaver.save(bitmap, filepath);
                    // The captured bitmap is recycled once it has been written to the file.
                    bitmap.recycle();
                    System.gc();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            WFApp.getInstance().dismissLoading();

                            // The extras are created when the screen was opened without any, so
                            // that the path can still be passed on.
                            if (extras == null) {
                                // Doesn't contain extras
                                extras = new Bundle();
                            }
                            extras.putString("filepath", filepath);

                            // Show save prompt
                            if (uiStyle.equals("PicBot")) {
                                final MessageDialog dialog = new MessageDialog(ChangeBackgroundActiviy.this);
                                dialog.setMessage("Saved to album");
                                dialog.show();
                                getWindow().getDecorView().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        extras.putInt("album_id", 0);
                                        ActivityArgs args = new ActivityArgs();
                                        args.setExtras(extras);
                                        openActivity(args, PhotoGalleryActivity.class);
                                        finish();
                                    }
                                }, 500);
                            } else {
                                // A caller that set "forResult" to true gets the extras, including
                                // "filepath", back as the result. Otherwise the preview opens with
                                // a home or gallery return target.
                                if (extras.containsKey("forResult") && extras.getBoolean("forResult")) {
                                    Intent intent = new Intent();
                                    intent.putExtras(extras);
                                    setResult(RESULT_OK, intent);

                                    finish();
                                } else {
                                    extras.putBoolean("ChooseUse", true);
                                    extras.putString("Title", getPageTitle());

                                    ActivityArgs args = new ActivityArgs();
                                    if (FeatureGate.isHomeEnabled()) {
                                        extras.putBoolean("ShowHome", true);
                                        args.setHomeAsParent(true);
                                    } else {
                                        args.setReturnActivity(PhotoGalleryActivity.class);
                                    }
                                    args.setExtras(extras);
                                    openActivity(args, PhotoPreviewActivity.class);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            WFApp.getInstance().dismissLoading();
                            MessageDialog dialog = new MessageDialog(ChangeBackgroundActiviy.this);
                            dialog.setMessage("Failed to save image");
                            dialog.show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Clears only the photo selection on backgroundCanvas; frontCanvas is left as it is.
     */
    final void clearSelection() {
        if (backgroundCanvas != null) {
            backgroundCanvas.clearSelection();
            backgroundCanvas.invalidate();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.d.f;
    }

    @Override
    protected final void onBroadcastReceived(Context context, Intent intent) {
        // A refresh broadcast reloads the scene list. The action matches the one registered in
        // setupIntentFilter below.
        if ("com.galnovio.wonderfie.action.scene.temp.refresh".equals(intent.getAction())) {
            loadScenes();
        }
    }

    @Override
    protected final void setupIntentFilter(IntentFilter intentFilter) {
        addAction("com.galnovio.wonderfie.action.scene.temp.refresh", intentFilter);
    }

    @Override
    protected final void initView(Bundle arg0) {
        imageLoader = new ImageLoader(FileUtils.getImageCacheDir());
        argbImageLoader = new ImageLoader(Bitmap.Config.ARGB_8888);
        screenWidth = ScreenUtils.getScreenWidth(this);
        // 45dp and 60dp are subtracted from the screen height to get the area available for the
        // image.
        screenHeight = BitmapUtils.getScreenHeight(this) - DensityUtil.dpToPx(this, 45) - DensityUtil.dpToPx(this, 60);
        iconSize = DensityUtil.dpToPx(this, 25);

        com.c.a.b.a.e iconDimension = new com.c.a.b.a.e(iconSize, iconSize);
        closeIcon = imageLoader.loadBitmap(R.drawable.basic_ic_border_close, iconDimension);
        zoomIcon = imageLoader.loadBitmap(R.drawable.basic_ic_border_zoom, iconDimension);

        canvasLayout = (RelativeLayout) findViewById(R.c.aJ);

        backgroundImage = (ImageView) findViewById(R.c.U);
        frontImage = (ImageView) findViewById(R.c.Y);

        backgroundCanvas = (MultiTouchView) findViewById(R.c.aw);
        backgroundCanvas.setCloseIcon(closeIcon, iconSize, iconSize);
        backgroundCanvas.setZoomIcon(zoomIcon, iconSize, iconSize);
        // Selecting a photo hides the text tools, and any change to a photo redraws the text
        // layer.
        backgroundCanvas.setListeners(new MultiTouchView.OnWidgetSelectListener() {

            @Override
            public void onWidgetSelected(PinchWidget widget) {
                hideTextTools();
            }
        }, new MultiTouchView.OnWidgetChangeListener() {

            @Override
            public void onWidgetChanged(PinchWidget widget) {
                frontCanvas.invalidate();
            }
        }, null);

        frontCanvas = (MultiTouchView) findViewById(R.c.ax);
        frontCanvas.setCloseIcon(closeIcon, iconSize, iconSize);
        frontCanvas.setZoomIcon(zoomIcon, iconSize, iconSize);
        // Selecting text clears the photo selection and shows the text tools with its font marked.
        // Changing text closes any panel, and an edit request opens the text dialog for that
        // widget.
        frontCanvas.setListeners(new MultiTouchView.OnWidgetSelectListener() {

            @Override
            public void onWidgetSelected(PinchWidget widget) {
                clearSelection();
                showTextTools();
                syncFontSelection();
            }
        }, new MultiTouchView.OnWidgetChangeListener() {

            @Override
            public void onWidgetChanged(PinchWidget widget) {
                dismissTab(true);
            }
        }, new MultiTouchView.OnWidgetEditListener() {

            @Override
            public void onWidgetEdit(PinchWidget widget) {
                showTextDialog((PinchTextWidget) widget);
            }
        });

        // Every tab gets this activity as both click listener and touch listener; onTouch gives
        // pressed feedback, and onClick does the action.
        toolbarLayout = (LinearLayout) findViewById(R.c.at);
        backgroundTab = (RelativeLayout) findViewById(R.c.e);
        backgroundTab.setOnClickListener(this);
        backgroundTab.setOnTouchListener(this);
        photoTab = (RelativeLayout) findViewById(R.c.x);
        photoTab.setOnClickListener(this);
        photoTab.setOnTouchListener(this);
        adjustTab = (RelativeLayout) findViewById(R.c.E);
        adjustTab.setOnClickListener(this);
        adjustTab.setOnTouchListener(this);
        cropTab = (RelativeLayout) findViewById(R.c.l);
        cropTab.setOnClickListener(this);
        cropTab.setOnTouchListener(this);
        textTab = (RelativeLayout) findViewById(R.c.F);
        textTab.setOnClickListener(this);
        textTab.setOnTouchListener(this);
        contentLayout = (LinearLayout) findViewById(R.c.au);
        fontTab = (RelativeLayout) findViewById(R.c.H);
        fontTab.setOnClickListener(this);
        fontTab.setOnTouchListener(this);
        colorTab = (RelativeLayout) findViewById(R.c.G);
        colorTab.setOnClickListener(this);
        colorTab.setOnTouchListener(this);
        closeButton = (ImageView) findViewById(R.c.T);
        closeButton.setOnClickListener(this);
        resetButton = (TextView) findViewById(R.c.aW);
        resetButton.setOnClickListener(this);
        bubbleLayout = (LinearLayout) findViewById(R.c.ar);
        bubbleLayout.setOnClickListener(this);
        panelLayout = (LinearLayout) findViewById(R.c.as);
        panelContainer = (RelativeLayout) findViewById(R.c.aL);
        panelDivider = findViewById(R.c.aY);

        sceneLayout = (LinearLayout) findViewById(R.c.ak);

        hideButton = (MyImageView) findViewById(R.c.ad);
        hideButton.setOnClickListener(this);

        photoButton = (MyImageView) findViewById(R.c.ab);
        photoButton.setOnClickListener(this);

        showButton = (MyImageView) findViewById(R.c.ae);
        showButton.setOnClickListener(this);

        // The background panel is opened first, before any content is loaded.
        selectTab(backgroundTab);

        // load data
        extras = getIntent().getExtras();
        // A parcelled widget comes with its background path; its bitmap is reloaded at full size
        // from the widget's source and placed centred.
        if (extras != null && extras.containsKey("Widget")) {
            loadBackground(extras.getString("filepath"));

            PinchWidget widget = extras.getParcelable("Widget");
            Bitmap bitmap = argbImageLoader.loadOriginalBitmap(widget.getSource());
            if (bitmap != null) {
                widget.setBitmap(bitmap);
                widget.fitToCanvas();
                backgroundCanvas.addWidget(widget);
                widget.moveToCenter();
                widget.updateMatrix();
                backgroundCanvas.invalidate();
            }
        } else {
            String filepath = extras != null ? extras.getString("filepath") : null;
            // With no file path, the photo is taken from GraphLib, if it holds one. In both
            // branches the default scene becomes the background, but a path to a missing file
            // leaves the screen empty.
            if (TextUtils.isEmpty(filepath)) {
                // Photo handed over through the graph library
                Bitmap bitmap = GraphLib.getInstance().getBitmap();
                if (bitmap != null) {
                    addPhotoWidget(bitmap);
                }

                selectedScene = DefaultSceneProvider.getDefaultScene();
                applyScene();
            } else {
                File file = new File(filepath);
                if (file.exists()) {
                    loadPhoto(filepath);
                    selectedScene = DefaultSceneProvider.getDefaultScene();
                    applyScene();
                }
            }
        }
    }

    @Override
    protected final String getScreenName() {
        return getString(R.string.ga_graph_changebg);
    }

    @Override
    protected final String getPageTitle() {
        // The PicBot style shows no title.
        return uiStyle.equals("PicBot") ? "" : getString(R.string.wf_graph_synthesis_photo);
    }

    @Override
    protected final void setupActionBar() {
        // The PicBot style uses a custom bar that fills the screen width. onClick maps two of its
        // views to saving and two to finishing.
        if (uiStyle.equals("PicBot")) {
            View view = LayoutInflater.from(this).inflate(R.d.g, null);
            getActionBar().setCustomView(view);
            view.getLayoutParams().width = ScreenUtils.getScreenWidth(this);

            view.findViewById(R.c.aD).setOnClickListener(this);
            view.findViewById(R.c.aE).setOnClickListener(this);
            view.findViewById(R.c.aG).setOnClickListener(this);
            view.findViewById(R.c.aH).setOnClickListener(this);
        } else {
            super.setupActionBar();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scene shop: on OK, the returned "selectedBg" scene is marked and drawn; on any other
        // result, the list is only reloaded, since the broadcast or the shop may have changed it.
        if (requestCode == 14801) {
            if (resultCode == RESULT_OK) {
                selectedScene = (Scene) data.getExtras().getParcelable("selectedBg");
                loadScenes();
                applyScene();
            } else {
                loadScenes();
            }
        } else if (requestCode == 14900) {
            if (resultCode == RESULT_OK) {
                String filepath = data.getExtras().getString("filepath");
                loadBackground(filepath);
            }
        } else if (requestCode == 14710) {
            if (resultCode == RESULT_OK) {
                String filepath = data.getExtras().getString("filePath");
                if (!TextUtils.isEmpty(filepath)) {
                    Bitmap bitmap = argbImageLoader.loadOriginalBitmap(filepath);
                    if (bitmap != null) {
                        PinchWidget widget = getSelectedWidget();
                        BitmapUtils.recycle(widget.getBitmap());
                        widget.setBitmap(bitmap);
                        widget.resetSize();
                        backgroundCanvas.invalidate();
                    }
                }
            }
        } else if (requestCode == 15430) {
            if (resultCode == RESULT_OK) {
                String filepath = data.getExtras().getString("filepath");
                if (!TextUtils.isEmpty(filepath)) {
                    loadPhoto(filepath);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view stays unclickable until the matching branch below has finished.
        view.setClickable(false);

        int id = view.getId();
        if (id == R.c.T) {
            dismissTab(true);
        } else if (id == R.c.aW) {
            // Reset works only while the adjust panel is open. Setting the progress from code does
            // not reach the values, because onProgressChanged ignores changes that are not from
            // the user, so the values are reset explicitly here.
            if (activeTab == adjustTab) {
                lumSeekBar.setProgress(127);
                conSeekBar.setProgress(127);
                hueSeekBar.setProgress(127);
                satSeekBar.setProgress(127);

                PinchWidget widget = getSelectedWidget();
                if (widget != null) {
                    widget.setLuminance(127);
                    widget.setContrast(127);
                    widget.setHue(127);
                    widget.setSaturation(127);
                    backgroundCanvas.invalidate();
                } else {
                    lumValue = 127;
                    conValue = 127;
                    hueValue = 127;
                    satValue = 127;
                    updateColorFilter();
                }
            }
        } else if (id == R.c.ab) {
            startActivityByName("com.galnovio.wonderfie.photo.gui.PhotoSelectActivity", 14900);
        } else if (id == R.c.ad) {
            showColorPanel();
            sceneLayout.setVisibility(View.GONE);
            showButton.setVisibility(View.VISIBLE);
            if (!uiStyle.equals("PicBot")) {
                closeButton.setVisibility(View.INVISIBLE);
            }
        } else if (id == R.c.ae) {
            showBackgroundPanel();
            if (!uiStyle.equals("PicBot")) {
                sceneLayout.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
            showButton.setVisibility(View.GONE);
        } else if (id == R.c.l) {
            trackEvent(R.string.ga_graph_cut);
            dismissTab(true);
            PinchWidget widget = getSelectedWidget();
            if (widget != null) {
                GraphLib.getInstance().setBitmap(widget.getBitmap());
                openActivityForResult(CropActivity.class, 14710);
            } else {
                MessageDialog2 messageDialog = new MessageDialog2(ChangeBackgroundActiviy.this);
                messageDialog.setMessage(R.string.wf_graph_background_crop_tip);
                messageDialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                    }
                });
                messageDialog.show();
            }
        } else if (id == 201407_09_04) {
            PinchWidget widget = getSelectedWidget();
            String tag = view.getTag().toString();

            if (tag.equals("Lum")) {
                lumSeekBar.setProgress(127);
                if (widget != null) {
                    widget.setLuminance(127);
                } else {
                    lumValue = 127;
                }
            } else if (tag.equals("Con")) {
                conSeekBar.setProgress(127);
                if (widget != null) {
                    widget.setContrast(127);
                } else {
                    conValue = 127;
                }
            } else if (tag.equals("Sat")) {
                satSeekBar.setProgress(127);
                if (widget != null) {
                    widget.setSaturation(127);
                } else {
                    satValue = 127;
                }
            } else if (tag.equals("Hue")) {
                hueSeekBar.setProgress(127);
                if (widget != null) {
                    widget.setHue(127);
                } else {
                    hueValue = 127;
                }
            }

            if (widget != null) {
                backgroundCanvas.invalidate();
            } else {
                updateColorFilter();
            }
        } else if (id == R.c.F) {
            // The text tab closes any panel, drops the photo selection and asks for new text.
            dismissTab(true);
            clearSelection();
            showTextDialog((PinchTextWidget) null);
        } else if (id == R.c.x) {
            dismissTab(true);
            openActivityForResult(PhotoSelectActivity.class, 15430);
        } else if (id == R.c.e || id == R.c.E || id == R.c.H || id == R.c.G) {
            selectTab(view);
        } else if (id == R.c.aH || id == R.c.aE) {
            saveImage();
        } else if (id == R.c.aD || id == R.c.aG) {
            finish();
        }

        view.setClickable(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Outside the PicBot style, the menu resource is inflated; its save item is handled in
        // onOptionsItemSelected.
        boolean result;
        if (uiStyle.equals("PicBot")) {
            result = super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.e.b, menu);
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Only the background and overlay bitmaps are recycled here; widget bitmaps are not
        // touched.
        super.onDestroy();
        imageLoader = null;
        argbImageLoader = null;
        BitmapUtils.recycle(backgroundBitmap);
        BitmapUtils.recycle(frontBitmap);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.c.a) {
            saveImage();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Font loading is paused only once the font list has been created, but it is always
        // resumed in onResume.
        if (fontAdapter != null) {
            FontListAdapter.pauseLoading();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser) {
            PinchWidget widget = getSelectedWidget();
            if (widget != null) {
                if (seekbar == lumSeekBar) {
                    widget.setLuminance(progress);
                } else if (seekbar == hueSeekBar) {
                    widget.setHue(progress);
                } else if (seekbar == satSeekBar) {
                    widget.setSaturation(progress);
                } else if (seekbar == conSeekBar) {
                    widget.setContrast(progress);
                }
                backgroundCanvas.invalidate();
            } else {
                if (seekbar == lumSeekBar) {
                    lumValue = progress;
                } else if (seekbar == hueSeekBar) {
                    hueValue = progress;
                } else if (seekbar == satSeekBar) {
                    satValue = progress;
                } else if (seekbar == conSeekBar) {
                    conValue = progress;
                }
                updateColorFilter();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FontListAdapter.resumeLoading();

        // In the PicBot style, the background panel is reopened whenever another panel, or none,
        // was active.
        if (uiStyle.equals("PicBot") && activeTab != backgroundTab) {
            selectTab(backgroundTab);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTabHighlight(view, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setTabHighlight(view, false);
        }

        return false;
    }
}
