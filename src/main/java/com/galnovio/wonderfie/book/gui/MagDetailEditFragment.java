/*
 * Fragment that lays out one magazine page in a 640 by 960 template space and lets the user fill
 * and edit it: photo slots, single-line template texts, article layers and free-floating text
 * widgets. showPage and changeTemplate tear down the old views through setDetailItem and call
 * refreshPicPanel. refreshPicPanel loads the background and foreground, and the first load
 * callback scales the template slots, texts and layers by the displayed width over 640. Taps open
 * one of three bottom panels (text edit, article, filter picker) or start other activities by
 * request code, and onActivityResult writes their results into imagePositions, the template
 * objects and the views. Edits raise hasChanges, which isChanged combines with each picture view's
 * own change flag, and getEditResult packs the edited state into a map for the caller.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galnovio.graphlibray.effect.Filters;
import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.graphlibray.effect.EffectProcessor;
import com.galnovio.graphlibray.jni.FaceDetector2;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.effects.EffectAdapter;
import com.galnovio.wonderfie.book.object.FillInPicture;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.gui.ChangeBackgroundActiviy;
import com.galnovio.wonderfie.gui.EditActivity;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.object.ImagePosition;
import com.galnovio.wonderfie.photo.gui.PhotoSelectActivity;
import com.galnovio.wonderfie.source.font.ColorListAdapter;
import com.galnovio.wonderfie.source.font.Font;
import com.galnovio.wonderfie.source.font.FontManager;
import com.galnovio.wonderfie.source.font.FontDataLoader;
import com.galnovio.wonderfie.source.font.FontListAdapter;
import com.galnovio.wonderfie.source.mag.LayerExtraArticle;
import com.galnovio.wonderfie.source.mag.MagDetailItem;
import com.galnovio.wonderfie.source.mag.MagDetailLayer;
import com.galnovio.wonderfie.source.mag.MagDetailText;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.DataLoader;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.view.HvScrollView;
import com.galnovio.wonderfie.view.MyImageView;
import com.galnovio.wonderfie.view.TouchImageView;
import com.galnovio.wonderfie.view.autofittextview.AutofitTextView;
import com.galnovio.wonderfie.view.horizontallist.HListView;
import com.galnovio.wonderfie.view.multiview.MultiTouchView;
import com.galnovio.wonderfie.view.multiview.PinchTextWidget;
import com.galnovio.wonderfie.view.multiview.PinchWidget;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Editor fragment for one magazine template page: template pictures, texts,
 * articles and movable text widgets.
 */
public final class MagDetailEditFragment extends BaseFragment {

    // ======================== Constants & Statics ========================

    static final int[] fontSizes = {11, 13, 16};
    /**
     * Article alignments in the order the align button cycles through them. A stored alignment
     * that is not found here, compared ignoring case, restarts at "left".
     */
    static final String[] alignOptions = {"left", "center", "right"};

    // ======================== Fields ========================

    boolean needsInit = true;

    /**
     * Raised by edits and by changeTemplate, cleared by showPage and markSaved. isChanged also
     * asks each picture view for its own change flag, so moving a photo counts without touching
     * this field.
     */
    boolean hasChanges = false;

    /** Template detail info */
    MagDetailItem detailItem;

    // 相应的图片文件地址 | paths of image files
    FillInPicture.ImagePos[] imagePositions;
    /**
     * Article layer whose text is out for editing under request code 16322. It is cleared when
     * that editor returns without RESULT_OK.
     */
    MagDetailLayer editingLayer;
    /**
     * TextView whose text is being edited in the separate text activity. Template texts (request
     * 10001) and article layers (request 16322) both use it, and it is only written when the
     * matching text or layer is also set.
     */
    TextView editingTextView;
    /** draggable text */
    MultiTouchView multiTouchView;
    /**
     * Widget whose text was sent to the text activity under request 10002. Null means the returned
     * text creates a new widget instead of replacing the text of an existing one.
     */
    PinchTextWidget editingWidget;
    /**
     * Font list inside the edit panel. It is looked up on the first showEditor call and stays null
     * until then.
     */
    HListView textFontList;
    /**
     * Built once, when the first font load returns. While it is null, showEditor starts a load,
     * and the font callback only runs from that load's result.
     */
    FontListAdapter fontAdapter;
    /**
     * Filter adapter for the picture the picker is showing. Each showPicturePicker call replaces
     * it and hidePicturePicker drops it.
     */
    EffectAdapter selectedPicAdapter;
    /**
     * Found on the first showArticlePanel call. hideArticlePanel checks it for null because it can
     * run before that.
     */
    LinearLayout articlePanel;
    /**
     * Working list of the page texts, refilled by initTexts and copied into fillInPicture by
     * getEditResult. The MagDetailText objects are shared references, so a text edit changes them
     * directly.
     */
    List<MagDetailText> textList;
    /**
     * Working list of the page layers, refilled by initLayers and copied into fillInPicture by
     * getEditResult. Changes from the article panel are written into these same layer objects.
     */
    List<MagDetailLayer> layerList;

    /** 模板容器 | template container */
    private RelativeLayout pageContainer;

    /** 录入选择 | picture input container */
    RelativeLayout picContainer;

    /** 使用照片layout（用于响应点击等操作） */
    RelativeLayout picSlotsLayout;

    /**
     * Holds one TextView per article layer. clearArticleSelection walks its children to drop
     * selection.
     */
    RelativeLayout articleContainer;

    /**
     * Blinking highlight views for the articles, each one the full scaled layer height. A
     * highlight hides itself when its animation ends.
     */
    RelativeLayout articleBgContainer;

    /**
     * Holds one AutofitTextView per template text, added in textList order. clearTextSelection
     * walks these children.
     */
    RelativeLayout textContainer;

    /** text background container */
    RelativeLayout textBgContainer;

    /**
     * Color list of the article panel, kept apart from the color list used for text widgets.
     */
    HListView articleColorList;
    /**
     * Color list of the edit panel. It is created together with colorAdapter on the first
     * showEditor call, which is why the selection helpers guard on the adapter.
     */
    HListView colorList;

    /**
     * Container of the filter picker. Its list's margins are set so the picker sits above or below
     * the pressed picture.
     */
    private LinearLayout pickerLayout;
    private HListView pickerList;

    /**
     * Scrolling is switched off while the edit panel or the article panel is open and switched
     * back on whenever either is hidden.
     */
    HvScrollView scrollView;

    /** background */
    private MyImageView backgroundImage;

    /** foreground */
    private MyImageView foregroundImage;
    /**
     * Shows the current article size. It is found on the first showArticlePanel call, so
     * setSizeIcon must not run before that.
     */
    ImageView sizeButton;
    /**
     * Shows the current article alignment. It is found on the first showArticlePanel call, so
     * setAlignIcon must not run before that.
     */
    ImageView alignButton;
    /**
     * Host hook set through setEditPanelCallbacks. It runs after the edit panel or the article
     * panel has opened.
     */
    ActionCallback onEditShown;
    /**
     * Host hook that runs after a panel closes, after a template change and after a tap that only
     * closed a panel.
     */
    ActionCallback onEditHidden;

    /** Color panel adapter */
    ColorListAdapter colorAdapter;

    /**
     * Adapter of articleColorList. Its selection is reset from the layer's stored color each time
     * the article panel opens.
     */
    ColorListAdapter articleColorAdapter;

    /**
     * Read only in onCreate, when the image manager is built, so setCachePath must be called
     * before the fragment is created to take effect.
     */
    private String cachePath;

    /**
     * Stays null when the template argument is missing. onActivityCreated then returns before
     * wiring any view.
     */
    private ImageManager imageLoader;

    /** default placeholder */
    private int placeholderRes = R.drawable.mag_edit_addpic;

    /**
     * Set after the first refreshPicPanel call. isChanged reports no change until then.
     */
    private boolean hasLoaded = false;

    /**
     * Bitmaps of the placed photos, keyed by slot index. They are kept as the unfiltered source
     * for the filter picker. An entry that was recycled is reloaded from the slot's file at the
     * same size.
     */
    private SparseArray bitmapCache = new SparseArray<>();

    /**
     * One processor is shared by the filter picker and by loadPicture. Each use replaces its
     * source bitmap, so every getEffectBitmap call works on the bitmap that was set most recently.
     */
    EffectProcessor effectProcessor = new EffectProcessor();
    /**
     * View whose text the edit panel is changing. It is null while showEditor refills the input
     * box, so the text watcher ignores that refill.
     */
    private View editingView;
    private MagDetailText editingText;
    /**
     * Bottom edit panel. It is found and wired on the first showEditor call, and hideEditor tests
     * it for null because it may run first.
     */
    private View editPanel;
    /**
     * Input box of the edit panel. Its text watcher copies every change into editingView.
     */
    private EditText inputEditText;
    /**
     * Toggles between typing and the font and color lists. Its icon is swapped together with the
     * list visibility.
     */
    private ImageView switchFontButton;
    /**
     * Created the first time fonts are needed and reused afterwards.
     */
    private DataLoader fontLoader;
    /**
     * Slot index the photo picker was opened for. The result under request 14102 uses it, because
     * that result's extras are not read for an index.
     */
    int pendingPicIndex = -1;

    /**
     * Saved state passed in as an argument. Texts, layers, photos and widgets are read from it
     * when present, falling back to the template, and getEditResult writes the edited lists back
     * into it.
     */
    FillInPicture fillInPicture;

    /**
     * Set by changeTemplate so the next picture load with a non-empty path keeps the bitmap
     * already shown instead of blanking it. That first such load resets the flag to false.
     */
    private boolean keepBitmap = false;

    /**
     * Returns the callback that showEditor runs for the color list. It first marks the current
     * widget's color in the list, then installs a listener that paints the tapped hex color onto
     * the widget that is current at tap time.
     */
    final ActionCallback createColorCallback() {
        return new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                syncColorSelection();
                colorAdapter.setOnColorSelectListener(new ColorListAdapter.OnColorSelectListener() {
                    @Override
                    public final void onColorSelected(String hex) {
                        // The widget is looked up when the color is tapped, not when the callback
                        // was built. A color picked after selecting another widget therefore goes
                        // to the new one.
                        if (multiTouchView != null) {
                            PinchTextWidget current = (PinchTextWidget) multiTouchView.getCurrentWidget();
                            if (current != null) {
                                hasChanges = true;
                                current.setTextColor(Color.parseColor(hex));
                                multiTouchView.invalidate();
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * The font list and the color list share one visibility state, and the switch button's icon
     * changes with it.
     */
    private void showFontLists() {
        textFontList.setVisibility(View.VISIBLE);

        colorList.setVisibility(View.VISIBLE);

        switchFontButton.setImageResource(R.drawable.mag_ic_edit_switch_kb);
    }

    private void hideFontLists() {
        textFontList.setVisibility(View.GONE);

        colorList.setVisibility(View.GONE);

        switchFontButton.setImageResource(R.drawable.mag_ic_edit_switch_font);
    }

    /**
     * Selects the font of the selected text widget in the font list.
     */
    private void syncFontSelection() {
        if (multiTouchView != null) {
            PinchTextWidget widget = (PinchTextWidget) multiTouchView.getCurrentWidget();
            if (widget != null) {
                setFontSelection(widget.getFontName());
            }
        }
    }

    /**
     * Scrolls so that the bottom of the edited view meets the top of the edit panel.
     */
    private void scrollToEditor() {
        // pa[1] is the panel's top edge on screen and da[1] is the edited view's top. dis is how
        // far the view's bottom lies below the panel top. Example: view top 900, height 200 and
        // panel top 1000 give 100, so the page scrolls by 100 px and the view ends where the panel
        // starts. A negative value scrolls the other way.
        if (editingView != null) {
            int[] pa = new int[2];
            int[] da = new int[2];
            editPanel.getLocationOnScreen(pa);
            editingView.getLocationOnScreen(da);
            int panelBottom = pa[1];
            int editTop = da[1];
            // The multi-touch view needs a current widget here, because that widget's height is
            // added to the canvas top instead of the whole canvas height.
            if (editingView instanceof MultiTouchView) {
                PinchTextWidget widget = (PinchTextWidget) ((MultiTouchView) editingView).getCurrentWidget();
                editTop += widget.getHeight();
            } else {
                editTop += editingView.getHeight();
            }
            int dis = editTop - panelBottom;
            if (dis != 0) {
                scrollView.smoothScrollBy(0, dis);
            }
        }
    }

    /**
     * Clears editingView first so that later input is not written back. Scrolling is re-enabled
     * even if the panel was never shown. Returns true only when a visible panel was actually
     * hidden, and onSingleTapConfirmed uses that to tell a tap that only closed a panel.
     */
    final boolean hideEditor() {
        boolean hide = true;
        editingView = null;
        scrollView.setScrollEnabled(true);
        if (editPanel != null && editPanel.getVisibility() != View.GONE) {
            editPanel.setVisibility(View.GONE);
            inputEditText.clearFocus();
            ScreenUtils.hideKeyboard(inputEditText);
        } else {
            hide = false;
        }
        return hide;
    }

    /**
     * Returns the callback that showEditor runs once the font list has an adapter. It selects the
     * current widget's font and installs a listener that sets the tapped font's final path on the
     * current widget, or an empty font name for a null font.
     */
    final ActionCallback createFontCallback() {
        return new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                // update font selection for MultiTouchView
                syncFontSelection();

                fontAdapter.setOnFontSelectListener(new FontListAdapter.OnFontSelectListener() {
                    @Override
                    public final void onFontSelected(Font font) {
                        if (multiTouchView != null) {
                            PinchTextWidget widget2 = (PinchTextWidget) multiTouchView.getCurrentWidget();
                            if (widget2 != null) {
                                hasChanges = true;
                                if (font == null) {
                                    widget2.setFontName("");
                                } else {
                                    widget2.setFontName(font.getFinalPath());
                                }
                                multiTouchView.invalidate();

                            }

                        }

                    }
                });
            }
        };
    }

    /**
     * Listeners are removed before cancelling because cancelling can end the animation and run
     * onAnimationEnd on a view that is about to go. All views are removed only after the loop, so
     * the indexes stay valid during it.
     */
    private void clearTextBackgrounds() {
        int count = textBgContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = textBgContainer.getChildAt(i);
            Animation ani = v.getAnimation();
            if (ani != null) {
                ani.setAnimationListener(null);
                ani.cancel();
                v.clearAnimation();
            }
        }
        textBgContainer.removeAllViews();
    }

    /**
     * Same teardown as clearTextBackgrounds, applied to the article highlight views.
     */
    private void clearArticleBackgrounds() {
        int count = articleBgContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = articleBgContainer.getChildAt(i);
            Animation ani = v.getAnimation();
            if (ani != null) {
                ani.setAnimationListener(null);
                ani.cancel();
                v.clearAnimation();
            }
        }
        articleBgContainer.removeAllViews();
    }

    /**
     * Sets the scaled text size, then as many lines as fit into the scaled layer height, counting
     * each line as the text size plus the 2 dp padding. Example: size 13, ratio 1.5, height 300
     * and a 6 px padding give 19.5 px text and (450 + 6) / 25.5 = 17.9, so 17 lines. The END
     * ellipsize set by initLayers cuts anything longer.
     */
    private void layoutArticleText(float ratio, TextView textView, int height, LayerExtraArticle layerExt) {
        int padding = DensityUtil.dpToPx(getActivity(), 2.0f);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layerExt.getTextSize() * ratio);
        textView.setLineSpacing(2.0f, 1.0f);
        int textLines = (int) (((int) (height * ratio) + padding) / (padding + textView.getTextSize()));
        textView.setLines(textLines);
    }

    /**
     * Applies the picture returned under request codes 14101, 15426 and 15427, whose extras carry
     * "index" and "filepath". The slot's filter is cleared because the returned file replaces the
     * source. The bitmap is loaded at the view's current size and cached as the new filter source.
     * An empty path leaves the view blank and keeps its old gesture listener.
     */
    private void applyPickedImage(Intent data) {
        hasChanges = true;
        Bundle bundle = data.getExtras();
        int index = bundle.getInt("index");
        String path = bundle.getString("filepath");
        imagePositions[index].setFilePath(path);
        imagePositions[index].setFilterName("");

        // Picture wrappers are tagged with Integer slot indexes in initSelectedPic, so the
        // autoboxed int finds the matching one.
        ViewGroup rs = (ViewGroup) picContainer.findViewWithTag(index);
        if (rs != null) {
            TouchImageView iv = (TouchImageView) rs.getChildAt(0);
            iv.setImageBitmap(null);
            iv.resetImage();
            if (!TextUtils.isEmpty(path)) {
                iv.setGestureDetector(new GestureDetector(getActivity(), new ImageGestureListener(iv, index)));
                Bitmap bm = imageLoader.loadBitmap(path, new com.c.a.b.a.e(iv.getWidth(), iv.getHeight()));
                bitmapCache.put(index, bm);
                iv.setImageBitmap(bm);
                iv.setTag(path);
            }
        }
    }

    /**
     * 显示文字编辑面板 | Show text editor bottom panel
     *
     * @param v
     * @param fontCallback
     *            font panel callback
     * @param colorCallback
     *            color panel callback
     */
    private void showEditor(View v, final ActionCallback fontCallback, ActionCallback colorCallback, boolean focus) {
        // Cleared before the input box is refilled further down, so the text watcher neither
        // copies that text back nor sets hasChanges.
        this.editingView = null;
        hideArticlePanel();
        scrollView.setScrollEnabled(false);
        // The panel and its listeners are wired only once, and later calls reuse them.
        if (editPanel == null) {
            editPanel = getView().findViewById(R.id.edit_panel);
            // Any layout change of the panel lines the edited view up with the panel top again.
            editPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(View view, int left, int top, int right, int bottom, int lOld, int tOld, int rOld, int bOld) {
                    scrollToEditor();
                }
            });
            inputEditText = (EditText) editPanel.findViewById(R.id.edit_text);
            inputEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent event) {
                    // Touching the input box leaves the font lists and goes back to typing.
                    // Returning false lets the EditText still handle the touch itself.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideFontLists();
                    }
                    return false;
                }

            });
            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable editable) {
                    // Writes each edit straight into the view being edited. That is either a plain
                    // TextView, or the current widget of the multi-touch view, which then needs a
                    // redraw.
                    if (editingView != null) {
                        // 更新界面
                        String text = inputEditText.getText().toString();
                        if (editingView instanceof TextView) {
                            ((TextView) editingView).setText(text);
                            hasChanges = true;

                        } else if (editingView instanceof MultiTouchView) {
                            PinchTextWidget widget2 = (PinchTextWidget) ((MultiTouchView) editingView).getCurrentWidget();
                            if (widget2 != null) {
                                widget2.setText(text);
                            }
                            multiTouchView.invalidate();
                            hasChanges = true;

                        }

                    }

                }

                @Override
                public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
                }
            });
            switchFontButton = (ImageView) editPanel.findViewById(R.id.switch_font);
            switchFontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Switches between the font lists and typing. Focus and keyboard are changed
                    // together with the lists, so only one of them covers the panel area.
                    if (textFontList.getVisibility() == View.VISIBLE) {
                        hideFontLists();
                        inputEditText.requestFocus();
                        ScreenUtils.showKeyboard();
                    } else {
                        showFontLists();
                        ScreenUtils.hideKeyboard(inputEditText);
                        inputEditText.clearFocus();

                    }

                }

            });
            // Done lines the view up once more, closes the keyboard and the panel, and tells the
            // host the panel has gone.
            editPanel.findViewById(R.id.edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    scrollToEditor();
                    ScreenUtils.hideKeyboard(inputEditText);
                    inputEditText.clearFocus();
                    hideEditor();
                    if (onEditHidden != null) {
                        onEditHidden.onAction(null);
                    }
                }
            });

        }
        // The input box is preloaded with the text of the view being edited. For the multi-touch
        // view this requires a current widget.
        CharSequence text;
        if (v instanceof TextView) {
            text = ((TextView) v).getText();
        } else if (v instanceof MultiTouchView) {
            PinchTextWidget widget = (PinchTextWidget) ((MultiTouchView) v).getCurrentWidget();
            text = widget.getText();
        } else {
            text = "";
        }
        inputEditText.setText(text);
        inputEditText.setSelection(text.length());
        // With focus the keyboard is shown. If the box already had focus, the keyboard is hidden
        // first and then shown again.
        if (focus) {
            if (!inputEditText.isFocused()) {
                inputEditText.requestFocus();
            } else {
                ScreenUtils.hideKeyboard(inputEditText);
            }
            ScreenUtils.showKeyboard();

        } else {
            inputEditText.clearFocus();
            ScreenUtils.hideKeyboard(inputEditText);
        }
        // From here on the text watcher may write back into this view.
        this.editingView = v;
        // 下面初始化面板
        if (textFontList == null) {
            // The font list is looked up and styled only the first time the panel is shown.
            textFontList = (HListView) editPanel.findViewById(R.id.font_list);
            textFontList.h(Color.parseColor("#f0f0f0"));
            textFontList.a(android.R.color.transparent);

        }
        // Fonts are loaded once, with caching. The first load builds the adapter asynchronously
        // and runs fontCallback from its result; later calls reuse the adapter and run
        // fontCallback at once.
        if (fontAdapter != null) {
            fontAdapter.notifyDataSetChanged();
            if (fontCallback != null) {
                fontCallback.onAction(null);
            }

        } else {
            RequestParams params = new RequestParams();
            params.setCacheEnabled(true);
            if (fontLoader == null) {
                fontLoader = new FontDataLoader(getActivity());
            }
            fontLoader.load(FontDataLoader.LOAD_FONTS, params, new ActionCallback() {
                @Override
                @SuppressWarnings("unchecked")
                public final void onAction(Message msg) {
                    fontAdapter = new FontListAdapter(getActivity(), (List<Font>) msg.obj);
                    textFontList.setAdapter(fontAdapter);
                    if (fontCallback != null) {
                        fontCallback.onAction(null);
                    }
                }
            });

        }
        if (colorList == null) {
            colorList = (HListView) editPanel.findViewById(R.id.color_list);
            colorList.h(Color.parseColor("#f0f0f0"));
            colorList.a(android.R.color.transparent);
            colorAdapter = new ColorListAdapter(getActivity());
            colorList.setAdapter(colorAdapter);

        }
        // The color callback runs on every call, so the color list follows the widget selected
        // now.
        if (colorCallback != null) {
            colorCallback.onAction(null);
        }
        // The panel always opens in typing mode, with the font lists hidden.
        hideFontLists();
        // An already visible panel may not lay out again, so the scroll is done here. Otherwise
        // making the panel visible triggers a layout, which reaches scrollToEditor through the
        // layout listener.
        if (editPanel.getVisibility() == View.VISIBLE) {
            scrollToEditor();

        } else {
            editPanel.setVisibility(View.VISIBLE);
        }
        if (v != editingView) {
            Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_in);
            ani.setDuration(300L);
            editPanel.startAnimation(ani);

        }
        if (onEditShown != null) {
            onEditShown.onAction(null);
        }
    }

    /**
     * Adds the article layers of the page, scaled by the given ratio.
     */
    private void initLayers(float ratio) {
        // Builds nothing without a fillInPicture, and layerList is left as it was. Layers saved in
        // fillInPicture take precedence; only when they are null or empty are the template's
        // layers used.
        if (fillInPicture != null) {
            if (layerList == null) {
                layerList = new ArrayList<>();
            } else {
                layerList.clear();
            }
            List<MagDetailLayer> layers = fillInPicture.getLayers();
            if (layers == null || layers.size() == 0) {
                layers = detailItem.getLayers();
            }
            if (layers != null && layers.size() > 0) {
                layerList.addAll(layers);
            }
            int size = layerList.size();
            Logger.debug(getClass(), "def layer size:" + size);
            for (int i = 0; i < size; i++) {
                final MagDetailLayer layer = layerList.get(i);
                // Only layers of type "article" get views. Other types stay in layerList and are
                // handed back unchanged by getEditResult.
                if ("article".equals(layer.getType())) {
                    // The text view wraps its content at the scaled layer width, while the
                    // highlight view gets the full scaled layer height. Both sit at the scaled
                    // left and top.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.width = (int) (layer.getWidth() * ratio);
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    params.leftMargin = (int) (layer.getLeft() * ratio);
                    params.topMargin = (int) (layer.getTop() * ratio);
                    bgParams.width = params.width;
                    bgParams.height = (int) (layer.getHeight() * ratio);
                    bgParams.leftMargin = params.leftMargin;
                    bgParams.topMargin = params.topMargin;
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_blink);
                    LayerExtraArticle article = LayerExtraArticle.parse(layer.getExtra());
                    final TextView view = new TextView(getActivity());
                    view.setBackgroundResource(R.drawable.mag_edit_defarticle_bg);
                    view.setTypeface(Typeface.MONOSPACE);
                    final View bgView = new View(getActivity());
                    bgView.setBackgroundResource(R.drawable.mag_edit_defarticle_bg_select);
                    // The highlight blinks once it is shown and hides itself when the animation
                    // ends.
                    bgView.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationEnd(Animation anim) {
                            bgView.setVisibility(View.GONE);
                        }

                        @Override
                        public final void onAnimationRepeat(Animation anim) {
                        }

                        @Override
                        public final void onAnimationStart(Animation anim) {
                        }
                    });
                    // Text, color and alignment come from the layer's parsed extra data. The
                    // article panel later writes its changes back into that data.
                    view.setText(article.getText());
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    view.setTextColor(Color.parseColor(article.getColor()));
                    applyArticleAlign(view, article);
                    view.setIncludeFontPadding(false);
                    layoutArticleText(ratio, view, layer.getHeight(), article);
                    articleContainer.addView(view, params);
                    articleBgContainer.addView(bgView, bgParams);
                    // A first tap clears other selections and the picker, selects this article and
                    // opens its panel. A tap on the selected article opens the text activity under
                    // request 16322. The extra data is parsed again on each tap, so changes made
                    // through the panel are seen.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            LayerExtraArticle info = LayerExtraArticle.parse(layer.getExtra());
                            if (view.isSelected()) {
                                editingLayer = layer;
                                editingTextView = view;
                                ActivityArgs args = new ActivityArgs();
                                args.setExtras(BookTextEditActivity.createBundle(info.getText()));
                                args.setRequestCode(16322);
                                ((BaseActivity) getActivity()).openActivity(args, BookTextEditActivity.class);
                            } else {
                                clearTextSelection();
                                clearArticleSelection();
                                hidePicturePicker();
                                view.setSelected(true);
                                showArticlePanel(ratio, view, layer, info);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the article panel (align, size and color) for an article layer.
     */
    private void showArticlePanel(final float ratio, final TextView view, final MagDetailLayer layer,
            LayerExtraArticle article) {
        // Closes the edit panel first, so only one bottom panel is open at a time. The click
        // listeners are replaced on every call, so they always act on the layer and view passed in
        // last.
        hideEditor();
        scrollView.setScrollEnabled(false);
        // The panel, its color list and its icons are found once; later calls only refresh the
        // color selection.
        if (articlePanel == null) {
            articlePanel = (LinearLayout) getView().findViewById(R.id.article_panel);
            articleColorList = (HListView) articlePanel.findViewById(R.id.color_list);
            articleColorList.h(Color.parseColor("#f0f0f0"));
            articleColorList.a(android.R.color.transparent);
            articleColorAdapter = new ColorListAdapter(getActivity());
            articleColorAdapter.selectColor(article.getColor());
            articleColorList.setAdapter(articleColorAdapter);
            alignButton = (ImageView) articlePanel.findViewById(R.id.article_align_icon);
            sizeButton = (ImageView) articlePanel.findViewById(R.id.article_size_icon);
        } else {
            articleColorAdapter.selectColor(article.getColor());
            articleColorAdapter.notifyDataSetChanged();
        }
        articlePanel.setVisibility(View.VISIBLE);
        setAlignIcon(article.getAlign());
        setSizeIcon(article.getTextSize());
        articlePanel.findViewById(R.id.article_align).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Example: a stored "center" is found at index 1, so next is 2 and the article
                // becomes "right". From "right" it wraps to "left".
                LayerExtraArticle info = LayerExtraArticle.parse(layer.getExtra());
                int next = 0;
                for (int i = 0; i < alignOptions.length; i++) {
                    if (alignOptions[i].equalsIgnoreCase(info.getAlign())) {
                        next = (i + 1) % alignOptions.length;
                        break;
                    }
                }
                info.setAlign(alignOptions[next]);
                // The new value is written back into the layer's extra data so it reaches
                // getEditResult and later parses.
                layer.setExtra(info.toJson().toString());
                applyArticleAlign(view, info);
                setAlignIcon(info.getAlign());
                hasChanges = true;
            }
        });
        articlePanel.findViewById(R.id.article_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LayerExtraArticle info = LayerExtraArticle.parse(layer.getExtra());
                // Example: size 13 moves to 16, and 16 wraps to 11. The text is then laid out
                // again so the line count fits the new size.
                int next = fontSizes[0];
                for (int i = 0; i < fontSizes.length; i++) {
                    if (fontSizes[i] == info.getTextSize()) {
                        next = fontSizes[(i + 1) % fontSizes.length];
                        break;
                    }
                }
                info.setTextSize(next);
                layer.setExtra(info.toJson().toString());
                layoutArticleText(ratio, view, layer.getHeight(), info);
                setSizeIcon(next);
                hasChanges = true;
            }
        });
        // The chosen color is stored in the layer's extra data and shown on the view at once.
        articleColorAdapter.setOnColorSelectListener(new ColorListAdapter.OnColorSelectListener() {
            @Override
            public final void onColorSelected(String hex) {
                LayerExtraArticle info = LayerExtraArticle.parse(layer.getExtra());
                info.setColor(hex);
                layer.setExtra(info.toJson().toString());
                view.setTextColor(Color.parseColor(hex));
                hasChanges = true;
            }
        });
        // Scrolls the list so the layer's stored color is in view.
        articleColorList.scrollToItem(articleColorAdapter.getSelectedPosition());
        Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.panel_in);
        ani.setDuration(300L);
        articlePanel.startAnimation(ani);
        if (onEditShown != null) {
            onEditShown.onAction(null);
        }
    }

    /**
     * Shows the filter list above the picture at the given index.
     */
    private void showPicturePicker(int imageIndex, final View imageView) {
        // Works only for a view tagged with a file path that also has a cached bitmap; an empty
        // slot shows nothing. The picker is 210 dp wide and 45 dp tall and is kept inside the
        // foreground width.
        Object tag = imageView.getTag();
        if (tag != null) {
            Bitmap bm = (Bitmap) bitmapCache.get(imageIndex);
            if (bm != null) {

                int lWidth = DensityUtil.dpToPx(getActivity(), 210.0f);

                int lHeight = DensityUtil.dpToPx(getActivity(), 45.0f);
                Logger.debug(getClass(), "height:" + lHeight + ",width:" + lWidth);
                Logger.debug(getClass(),
                        "fg height:" + foregroundImage.getHeight() + ",width:"
                                + foregroundImage.getWidth());

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pickerList.getLayoutParams();

                int left = ((ViewGroup) imageView.getParent()).getLeft();

                Logger.debug(getClass(), "bef left:" + left);

                // Example: foreground 930 px wide, picker 630 px and picture left 500. Since 500 +
                // 630 exceeds 930, the picker starts at 300 px.
                if (left + lWidth > foregroundImage.getWidth()) {
                    left = foregroundImage.getWidth() - lWidth;
                }

                params.leftMargin = left;

                Logger.debug(getClass(), "result left:" + left);
                int top = ((ViewGroup) imageView.getParent()).getTop();

                Logger.debug(getClass(), "bef top:" + imageView.getTop());
                Logger.debug(getClass(), "image height:" + imageView.getHeight());

                // The picker goes above the picture when there is room. Otherwise it goes below a
                // picture no taller than half the page, or at a fixed 20 dp from the top for a
                // taller picture.
                if (top < lHeight) {
                    if (imageView.getHeight() <= foregroundImage.getHeight() / 2) {
                        top += imageView.getHeight();
                    } else {
                        top = DensityUtil.dpToPx(getActivity(), 20.0f);
                    }
                } else {
                    top -= lHeight;
                }
                params.topMargin = top;
                pickerLayout.setVisibility(View.VISIBLE);
                final FillInPicture.ImagePos pos = imagePositions[imageIndex];
                Bitmap useBitmap = bm;
                // The cached bitmap may have been recycled. It is then reloaded from the slot's
                // file at the same size and cached again before it becomes the filter source.
                if (useBitmap.isRecycled()) {

                    useBitmap = imageLoader.loadBitmap(pos.getFilePath(), new com.c.a.b.a.e(bm.getWidth(), bm.getHeight()));

                    bitmapCache.put(imageIndex, useBitmap);
                }
                effectProcessor.setSourceBitmap(useBitmap);
                String filterName = pos.getFilterName();

                // Previews are drawn from a 60 dp square copy of the same file, loaded through the
                // view's path tag.
                int size = DensityUtil.dpToPx(getActivity(), 60.0f);
                Bitmap bm2 = imageLoader.loadBitmap(tag, new com.c.a.b.a.e(size, size));
                selectedPicAdapter = new EffectAdapter(bm2);
                selectedPicAdapter.selectByName(filterName);
                pickerList.setAdapter(selectedPicAdapter);
                // List positions map one to one onto Filters.getFilters(). The chosen filter's
                // name is stored in the slot so loadPicture can reapply it, and the view shows the
                // effect rendered from the full source bitmap.
                pickerList.a(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        FilterType type = Filters.getFilters().get(position);
                        pos.setFilterName(type.name());
                        ((ImageView) imageView).setImageBitmap(effectProcessor.getEffectBitmap(type.ordinal()));
                        selectedPicAdapter.selectByName(type.name());
                        selectedPicAdapter.notifyDataSetChanged();
                        hasChanges = true;
                    }
                });
            }

        }
    }

    /**
     * Opens the portrait editor ("portrait") or the background changer ("synthesis") for the
     * picture at the given index.
     */
    private void openImageEditor(int index, String target) {
        // Both targets use request code 14101 and receive the slot index and its current path. The
        // result comes back through applyPickedImage.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putBoolean("forResult", true);
        bundle.putString("filepath", imagePositions[index].getFilePath());
        ActivityArgs args = new ActivityArgs();
        args.setExtras(bundle);
        args.setRequestCode(14101);
        ((BaseActivity) getActivity()).openActivity(args, "portrait".equals(target) ? EditActivity.class : ChangeBackgroundActiviy.class);
    }

    /**
     * The index is kept in pendingPicIndex because the result under request 14102 is matched back
     * to its slot only through it.
     */
    private void pickPhoto(Activity activity, int index) {
        pendingPicIndex = index;
        ((BaseActivity) activity).openActivityForResult(PhotoSelectActivity.class, 14102);
    }

    /**
     * Builds the page of the current template.
     *
     * @param animType
     */
    private void refreshPicPanel(final int animType) {
        // The transition image is sized to the page container so the snapshot covers it exactly.
        final ImageView transitionView = (ImageView) getView().findViewById(R.id.transition_image);
        transitionView.getLayoutParams().width = pageContainer.getWidth();
        transitionView.getLayoutParams().height = pageContainer.getHeight();
        // For types 1 and 2 the current page is captured before anything changes. The load
        // listeners are detached first.
        if (animType == 1 || animType == 2) {
            backgroundImage.setOnLoadListener(null);
            foregroundImage.setOnLoadListener(null);
            Bitmap bmp = BitmapFileUtils.captureView(pageContainer);
            Logger.debug(getClass(), "bmp:" + bmp);
            transitionView.setImageBitmap(bmp);
            transitionView.setVisibility(View.VISIBLE);
        }
        Object bg = detailItem.getBackground();
        Object fg = detailItem.getForeground();
        List<ImagePosition> poses = detailItem.getImagePositions();

        int pNum = 0;
        if (poses != null) {
            pNum = poses.size();
        }

        // A template without picture slots hides the picture layer; initSelectedPic makes it
        // visible again.
        if (pNum == 0) {
            picContainer.setVisibility(View.INVISIBLE);
        }

        ImageView pic;
        // Placeholder slots are added hidden and only get a size and position in cb2, once the
        // page width is known. Tapping one opens the photo picker for its index.
        for (int i = 0; i < pNum; ++i) {
            pic = new ImageView(getActivity());
            pic.setBackgroundResource(placeholderRes);
            pic.setVisibility(View.GONE);
            final int position = i;
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    pickPhoto(getActivity(), position);

                }

            });
            picSlotsLayout.addView(pic);

        }
        final MagDetailItem dt = detailItem;

        // Runs from the load listener of either page image. It does nothing for a template that
        // was replaced in the meantime, or after its first run. Otherwise it scales each slot by
        // the displayed width over 640 and builds pictures, texts and layers. Example: a 930 px
        // page gives a ratio of about 1.453, so a slot 200 units wide becomes 290 px.
        ActionCallback cb2 = new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                if (dt != detailItem || !needsInit) {
                    return;
                }
                needsInit = false;
                float ratio = backgroundImage.getWidth() / 640.0f;
                List<ImagePosition> positions = dt.getImagePositions();
                // positions needs at least as many entries as there are slots; the slots were
                // created from the same list.
                int count = picSlotsLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImagePosition position = positions.get(i);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            (int) (position.getWidth() * ratio), (int) (position.getHeight() * ratio));
                    params.leftMargin = (int) (position.getLeft() * ratio);
                    params.topMargin = (int) (position.getTop() * ratio);
                    View slot = picSlotsLayout.getChildAt(i);
                    slot.setLayoutParams(params);
                    slot.setVisibility(View.VISIBLE);
                }
                initSelectedPic();
                initTexts(ratio);
                initLayers(ratio);
            }
        };

        // Passed to both image loads, so the page animation can start once per image. Type 1 uses
        // the reverse pair of animations and type 2 the forward pair. The snapshot animates out
        // and is released, and the rebuilt page animates in.
        ActionCallback cb3 = new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                if (animType == 1 || animType == 2) {
                    int anim_out = R.anim.page_out;
                    int anim_in = R.anim.page_in;
                    if (animType == 1) {
                        anim_out = R.anim.page_out_reverse;
                        anim_in = R.anim.page_in_reverse;
                    }
                    Animation ani = AnimationUtils.loadAnimation(getActivity(), anim_out);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            transitionView.setVisibility(View.GONE);
                            transitionView.setImageBitmap(null);
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }

                    });
                    transitionView.startAnimation(ani);
                    Animation ani2 = AnimationUtils.loadAnimation(getActivity(), anim_in);
                    pageContainer.startAnimation(ani2);

                }
            }
        };
        // The pictures, texts and layers are only built from cb2, which is attached here and for
        // the foreground.
        if (bg != null) {
            backgroundImage.setOnLoadListener(cb2);
            // A background equal to the Integer 0 clears the image instead of loading one.
            if (bg.equals(0)) {
                backgroundImage.setImageBitmap(null);
            } else {
                imageLoader.displayImage(bg, backgroundImage, cb3);

            }

        }
        if (fg != null) {
            foregroundImage.setOnLoadListener(cb2);
            if (fg.equals(0)) {
                foregroundImage.setImageBitmap(null);
            } else {
                imageLoader.displayImage(fg, foregroundImage, cb3);

            }

        }
        // Text widgets are restored at once, without waiting for the images.
        reloadTextWidgets();
        hasLoaded = true;
    }

    /**
     * Replaces all widgets with the ones saved in fillInPicture. With no fillInPicture, or no
     * saved widgets, the canvas is left empty.
     */
    private void reloadTextWidgets() {
        multiTouchView.clearWidgets();
        if (fillInPicture != null) {
            List<PinchWidget> widgets = fillInPicture.getTextWidgets();
            if (widgets != null) {
                int count = widgets.size();
                for (int i = 0; i < count; ++i) {
                    multiTouchView.addWidget((PinchTextWidget) widgets.get(i));
                }
                multiTouchView.invalidate();

            }

        }
    }

    /**
     * Maps "center" and "right", ignoring case, to their gravity values. Any other value takes the
     * left branch, which matches the align button's fallback.
     */
    private static void applyArticleAlign(TextView view, LayerExtraArticle info) {
        String align = info.getAlign();
        if (align.equalsIgnoreCase("center")) {
            view.setGravity(49);
        } else if (align.equalsIgnoreCase("right")) {
            view.setGravity(53);
        } else {
            view.setGravity(51);
        }
    }

    /**
     * Adds the template texts of the page, scaled by the given ratio.
     */
    private void initTexts(float ratio) {
        // Builds nothing without a fillInPicture. Texts saved in fillInPicture win over the
        // template's own. Each text gets a single-line autofit view plus a rotated blinking
        // highlight in the same scaled box.
        if (fillInPicture != null) {
            if (textList == null) {
                textList = new ArrayList<>();
            } else {
                textList.clear();
            }
            List<MagDetailText> texts = fillInPicture.getDefaultTexts();
            if (texts == null || texts.size() == 0) {
                texts = detailItem.getTexts();
            }
            if (texts != null && texts.size() > 0) {
                textList.addAll(texts);
            }
            int size = textList.size();
            Logger.debug(getClass(), "def text size:" + size);
            for (int i = 0; i < size; i++) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.select_blink);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                final MagDetailText text = textList.get(i);
                final AutofitTextView view = new AutofitTextView(getActivity());
                view.setTypeface(FontManager.getTypeface(text.getFont()));
                view.setBackgroundResource(R.drawable.mag_edit_deftext_bg);
                final View bgView = new View(getActivity());
                bgView.setBackgroundResource(R.drawable.mag_edit_deftext_bg_select);
                bgView.setRotation(text.getRotate());
                bgView.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationEnd(Animation anim) {
                        bgView.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public final void onAnimationStart(Animation anim) {
                    }
                });
                // The view's height is the template height scaled by ratio, and the text size is
                // fitted to it. Example: 40 units at a ratio of 1.5 give a 60 px tall view.
                int height = (int) (text.getHeight() * ratio);
                view.setMaxLines(1);
                view.setLines(1);
                view.setSingleLine();
                view.setText(text.getText());
                fitTextSize(view, height);
                view.b();
                view.setPadding(0, 0, 0, 0);
                view.setTextColor(Color.parseColor(text.getColor()));
                view.setRotation(text.getRotate());
                view.a();
                String align = text.getAlign();
                if (align.equalsIgnoreCase("center")) {
                    // 21 is CENTER_VERTICAL | RIGHT, and 19 is CENTER_VERTICAL | LEFT. Single-line
                    // texts are centred vertically.
                    view.setGravity(Gravity.CENTER);
                } else if (align.equalsIgnoreCase("right")) {
                    view.setGravity(21);
                } else {
                    view.setGravity(19);
                }
                params.width = (int) (text.getWidth() * ratio);
                params.height = height;
                params.leftMargin = (int) (text.getLeft() * ratio);
                params.topMargin = (int) (text.getTop() * ratio);
                Logger.debug(getClass(), "text height:" + params.height);
                textContainer.addView(view, params);
                // The same layout params object is used for both views, so the text and its
                // highlight share one box.
                textBgContainer.addView(bgView, params);
                // A first tap selects the text and closes both panels. A tap on the selected text
                // opens the text activity under request 10001.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (view.isSelected()) {
                            editingText = text;
                            editingTextView = view;
                            ActivityArgs args = new ActivityArgs();
                            args.setExtras(BookTextEditActivity.createBundle(text.getText()));
                            args.setRequestCode(10001);
                            ((BaseActivity) getActivity()).openActivity(args, BookTextEditActivity.class);
                        } else {
                            clearTextSelection();
                            clearArticleSelection();
                            hideEditor();
                            hideArticlePanel();
                            view.setSelected(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Selects a color by its string value and scrolls the list to it. It does nothing before the
     * edit panel has built its adapter.
     */
    private void setColorSelection(String color) {
        if (colorAdapter != null) {
            colorAdapter.selectColor(color);
            colorAdapter.notifyDataSetChanged();
            colorList.scrollToItem(colorAdapter.getSelectedPosition());
        }
    }

    private static void fitTextSize(AutofitTextView text, int height) {
        float textSize = com.galnovio.wonderfie.view.autofittextview.a.a(text.getPaint(), height);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.a(textSize);

    }

    /**
     * Tears down everything built for the previous template: slots, highlights with their
     * animations, texts, articles and all three panels. picContainer's picture views are kept for
     * initSelectedPic to reuse. needsInit is raised so the next load builds the new page.
     */
    private void setDetailItem(MagDetailItem item) {
        needsInit = true;
        picSlotsLayout.removeAllViews();
        clearTextBackgrounds();
        clearArticleBackgrounds();
        articleContainer.removeAllViews();
        textContainer.removeAllViews();
        hideEditor();
        hideArticlePanel();
        hidePicturePicker();
        detailItem = item;
        if (onEditHidden != null) {
            onEditHidden.onAction(null);
        }
    }

    /**
     * Creates the picture views of the page from the slots and the chosen pictures.
     */
    private void initSelectedPic() {
        // Rebuilds imagePositions with one entry per slot. Path, face data and filter are copied
        // from fillInPicture into new entries, so later edits leave fillInPicture's own entries
        // alone. Entries beyond its count stay null. Example: three slots and two saved pictures
        // leave index 2 null, which shows as an empty view with its placeholder.
        Logger.debug(getClass(), "initSelectedPic");
        int count = picSlotsLayout.getChildCount();
        imagePositions = new FillInPicture.ImagePos[count];
        if (fillInPicture != null) {
            int picCount = fillInPicture.getCount();
            // Stops at whichever of the two counts is smaller.
            for (int i = 0; i < picCount && count != i; i++) {
                FillInPicture.ImagePos pos = fillInPicture.getImagePos(i);
                FillInPicture.ImagePos copy = new FillInPicture.ImagePos();
                if (pos != null) {
                    copy.setFilePath(pos.getFilePath());
                    copy.setFaceBaseWidth(pos.getFaceBaseWidth());
                    copy.setFaceRect(pos.getFaceRect());
                    copy.setFilterName(pos.getFilterName());
                }
                imagePositions[i] = copy;
            }
        }
        picContainer.setVisibility(View.VISIBLE);
        int oldCount = picContainer.getChildCount();
        // Surplus picture views left by a template with more slots are removed. Removing at index
        // count each time works because the following views shift down.
        if (oldCount > count) {
            for (int i = count; i < oldCount; i++) {
                picContainer.removeViewAt(count);
            }
        }
        Logger.debug(getClass(), oldCount + "," + count);
        for (int i = 0; i < count; i++) {
            ImageView slot = (ImageView) picSlotsLayout.getChildAt(i);
            FillInPicture.ImagePos pos = imagePositions[i];
            String path;
            if (pos != null) {
                path = pos.getFilePath();
            } else {
                path = "";
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slot.getLayoutParams();
            // Existing picture views are reused and re-tagged with their new index. New ones are
            // wrapped in a RelativeLayout tagged with the index, which is how applyPickedImage,
            // markSaved and isChanged find them.
            if (oldCount > i) {
                Logger.debug(getClass(), "update");
                RelativeLayout layout = (RelativeLayout) picContainer.getChildAt(i);
                if (layout != null) {
                    layout.setTag(Integer.valueOf(i));
                    layout.setLayoutParams(layoutParams);
                    TouchImageView image = (TouchImageView) layout.getChildAt(0);
                    image.clearChanged();
                    image.getLayoutParams().width = layoutParams.width;
                    image.getLayoutParams().height = layoutParams.height;
                    loadPicture(image, path, i);
                }
            } else {
                Logger.debug(getClass(), "add");
                try {
                    RelativeLayout layout = new RelativeLayout(getActivity());
                    layout.setTag(Integer.valueOf(i));
                    layout.setLayoutParams(layoutParams);
                    picContainer.addView(layout);
                    TouchImageView image = new TouchImageView(getActivity());
                    layout.addView(image, layoutParams.width, layoutParams.height);
                    loadPicture(image, path, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A filled slot hides its placeholder, while an empty slot keeps it visible so a tap
            // can pick a photo.
            if (!TextUtils.isEmpty(path)) {
                slot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the text editor for a new text widget.
     */
    private void openTextEditor() {
        // editingWidget is cleared so the result under request 10002 adds a new widget.
        ActivityArgs args = new ActivityArgs();
        args.setExtras(BookTextEditActivity.createBundle(""));
        args.setRequestCode(10002);
        editingWidget = null;
        ((BaseActivity) getActivity()).openActivity(args, BookTextEditActivity.class);
    }

    /**
     * Selects the color of the selected text widget in the color list.
     */
    private void syncColorSelection() {
        if (multiTouchView != null) {
            PinchTextWidget widget = (PinchTextWidget) multiTouchView.getCurrentWidget();
            if (widget != null) {
                int color = widget.getTextColor();
                if (colorAdapter != null) {
                    colorAdapter.selectColorValue(color);
                    colorAdapter.notifyDataSetChanged();
                    colorList.scrollToItem(colorAdapter.getSelectedPosition());
                }
            }
        }
    }

    /**
     * 设置全屏背景
     *
     * @param item
     *            模板对象 | template object
     * @param fillInPicture
     *            图片路径 | image file paths
     * @param animType
     *            动画类型 | animation type, 0 for none
     */
    public final void showPage(MagDetailItem item, FillInPicture fillInPicture, int animType) {
        // Shows a page as unchanged: hasChanges is reset before the teardown and rebuild with the
        // given animation type.
        hasChanges = false;
        setDetailItem(item);
        this.fillInPicture = fillInPicture;
        refreshPicPanel(animType);
    }

    /**
     * Switches the template while keeping the placed photos. The current imagePositions are
     * written into fillInPicture by index, appending where it has fewer entries. Default texts and
     * layers are set to null so that initTexts and initLayers fall back to the new template's own.
     * The page counts as changed and is rebuilt without animation.
     */
    public final void changeTemplate(MagDetailItem item) {
        keepBitmap = true;
        hasChanges = true;
        setDetailItem(item);
        int size = imagePositions != null ? imagePositions.length : 0;

        // With no saved state, a FillInPicture is created from the old slot count.
        if (fillInPicture == null) {
            fillInPicture = new FillInPicture(size);
        }

        fillInPicture.setDefaultTexts(null);
        fillInPicture.setLayers(null);
        int currSize = fillInPicture.getCount();
        for (int idx = 0; idx < size; idx++) {
            // The pictures of the previous page are carried over from imagePositions, which still
            // holds one entry per old slot until refreshPicPanel rebuilds the page.
            FillInPicture.ImagePos pos = imagePositions[idx];
            if (currSize <= idx) {
                fillInPicture.addImagePos(pos);
            } else {
                fillInPicture.setImage(idx, pos);

            }

        }
        refreshPicPanel(0);
    }

    /**
     * @param cachePath
     */
    public final void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public final void setEditPanelCallbacks(ActionCallback onShown, ActionCallback onHidden) {
        this.onEditShown = onShown;
        this.onEditHidden = onHidden;
    }

    /**
     * hide panel when click other section
     */
    public final void hideAllPanels() {
        // Also run when the page background is tapped. It clears highlights, the selection of
        // texts, articles and widgets, and all three panels. onEditHidden runs even if nothing was
        // open.
        clearTextBackgrounds();
        clearArticleBackgrounds();
        clearTextSelection();
        clearArticleSelection();
        if (multiTouchView != null) {
            multiTouchView.clearSelection();
            multiTouchView.invalidate();

        }
        hideEditor();
        hideArticlePanel();
        if (onEditHidden != null) {
            onEditHidden.onAction(null);
        }
        hidePicturePicker();
    }

    /**
     * 模板容器截图 | Saves a shot of the template container
     */
    public final String saveViewShot() {
        // Writes a JPEG of the page container under a timestamp name in the book image directory.
        // Returns its path, or an empty string if saving failed.
        final String path = BookQuery.getImageDir(0) + System.currentTimeMillis() + ".jpg";
        boolean pathOk = BitmapFileUtils.saveViewShot(pageContainer, path);
        Logger.info(getClass(), "viewshot:" + pathOk);
        if (!pathOk) {
            return "";
        }
        return path;
    }

    /**
     * 导出后标记为不更改 | mark unchanged after export
     */
    public final void markSaved() {
        // Resets the page flag and each picture view's own change flag, so isChanged reports false
        // until the next edit.
        hasChanges = false;
        int count = picSlotsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            ViewGroup container = (ViewGroup) this.picContainer.findViewWithTag(i);
            if (container != null) {
                TouchImageView image = (TouchImageView) container.getChildAt(0);
                if (image != null) {
                    image.clearChanged();
                }
            }
        }
    }


    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        // Returns before touching any view when onCreate built no image manager, that is with
        // missing arguments or a missing template.
        super.onActivityCreated(savedInstanceState);
        Logger.debug(getClass(), "onActivityCreated");
        if (imageLoader == null) {
            return;
        }
        scrollView = (HvScrollView) getView().findViewById(R.id.scroll_view);
        pageContainer = (RelativeLayout) getView().findViewById(R.id.page_container);
        picSlotsLayout = (RelativeLayout) getView().findViewById(R.id.pic_slots);
        articleContainer = (RelativeLayout) getView().findViewById(R.id.article_container);
        articleBgContainer = (RelativeLayout) getView().findViewById(R.id.article_bg_container);
        textContainer = (RelativeLayout) getView().findViewById(R.id.text_container);
        textBgContainer = (RelativeLayout) getView().findViewById(R.id.text_bg_container);
        picContainer = (RelativeLayout) getView().findViewById(R.id.pic_container);
        backgroundImage = (MyImageView) getView().findViewById(R.id.background_image);
        foregroundImage = (MyImageView) getView().findViewById(R.id.foreground_image);
        backgroundImage.setOnTouchListener(null);
        foregroundImage.setOnTouchListener(null);
        multiTouchView = (MultiTouchView) getView().findViewById(R.id.multi_touch_view);
        // The widget close and zoom icons are loaded as 25 dp squares.
        int borderWidth = DensityUtil.dpToPx(getActivity(), 25.0f);
        com.c.a.b.a.e borderSize = new com.c.a.b.a.e(borderWidth, borderWidth);
        Bitmap closeBitmap = this.imageLoader.loadBitmap(Integer.valueOf(R.drawable.basic_ic_border_close), borderSize);
        Bitmap zoomBitmap = imageLoader.loadBitmap(Integer.valueOf(R.drawable.basic_ic_border_zoom), borderSize);
        multiTouchView.setCloseIcon(closeBitmap, borderWidth, borderWidth);
        multiTouchView.setZoomIcon(zoomBitmap, borderWidth, borderWidth);
        // The first callback opens the edit panel for the current widget without focusing the
        // input. The second marks the page changed and closes the panel. The third clears text and
        // article selections and closes the article panel and the picker.
        multiTouchView.setCallbacks(new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                showEditor(multiTouchView, createFontCallback(), createColorCallback(), false);
            }
        }, new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                hasChanges = true;
                hideEditor();
                if (onEditHidden != null) {
                    onEditHidden.onAction(null);
                }
            }
        }, new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                clearTextSelection();
                clearArticleSelection();
                hideArticlePanel();
                hidePicturePicker();
            }
        });
        // Editing a widget opens the text activity with that widget's text under request 10002.
        // editingWidget makes the result replace that widget's text.
        multiTouchView.setOnEditListener(new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                PinchTextWidget widget = (PinchTextWidget) multiTouchView.getCurrentWidget();
                if (widget != null) {
                    editingWidget = widget;
                    ActivityArgs args = new ActivityArgs();
                    args.setExtras(BookTextEditActivity.createBundle(widget.getText().toString()));
                    args.setRequestCode(10002);
                    ((BaseActivity) getActivity()).openActivity(args, BookTextEditActivity.class);
                }
            }
        });
        pickerLayout = (LinearLayout) getView().findViewById(R.id.picker_layout);
        pickerList = (HListView) getView().findViewById(R.id.picker_list);
        pickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                hidePicturePicker();
            }
        });

        // Fits a 640:960 page into the screen minus 50 dp of width and 105 dp of height, keeping
        // that aspect ratio. Example: with 930 by 1605 px free, 930/640 is smaller than 1605/960,
        // so the width stays 930 and the height becomes 1395.
        int width = ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dpToPx(getActivity(), 50.0f);
        int height = ScreenUtils.getScreenHeight(getActivity()) - DensityUtil.dpToPx(getActivity(), 105.0f);
        if (width / 640.0f > height / 960.0f) {
            width = (int) (height * 640.0f / 960.0f);
        } else {
            height = (int) (width * 960.0f / 640.0f);
        }
        backgroundImage.getLayoutParams().width = width;
        foregroundImage.getLayoutParams().width = width;
        backgroundImage.getLayoutParams().height = height;
        foregroundImage.getLayoutParams().height = height;

        // Tapping the page background closes every panel and selection.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                hideAllPanels();
            }
        });
        // The first build runs without animation.
        refreshPicPanel(0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches one launcher in this fragment. A cancelled template or article
        // text edit drops its pending target.
        switch (requestCode) {
            // Writes the returned text into both the template text object, which getEditResult
            // hands back, and its view.
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    if (editingText != null && editingTextView != null) {
                        editingText.setText(text);
                        editingTextView.setText(text);
                        hasChanges = true;
                    }

                } else {
                    editingText = null;
                    editingTextView = null;
                }
                break;
            // An empty result adds nothing and forgets the pending widget. Otherwise a new widget
            // at 40 dp is created on a canvas the size of the page and selected, or the pending
            // widget's text is replaced. The edit panel then opens with the keyboard for further
            // changes.
            case 10002:
                if (resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    Logger.info(getClass(), text + " " + editingWidget);
                    if (!TextUtils.isEmpty(text)) {
                        if (editingWidget == null) {
                            int pw = pageContainer.getWidth();
                            int ph = pageContainer.getHeight();
                            PinchTextWidget widget = new PinchTextWidget(text);
                            widget.setCanvasSize(pw, ph);
                            widget.setTextSize((float) DensityUtil.dpToPx(getActivity(), 40.0f));
                            multiTouchView.addWidget(widget);
                            multiTouchView.selectWidget(widget);
                        } else {
                            editingWidget.setText(text);
                        }

                        multiTouchView.invalidate();
                        showEditor(multiTouchView, createFontCallback(), createColorCallback(),
                                true);

                        hasChanges = true;

                    } else {
                        editingWidget = null;

                    }

                }
                break;
            // 图片修改（单个）
            case 14102:
                // The slot index comes from pendingPicIndex, and a missing entry is created. The
                // filter is cleared even when the same file is chosen again, but the view is
                // reloaded and the page marked changed only when the path differs.
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(R.string.ga_freecombmag_changepic);
                    Bundle bundle = data.getExtras();
                    int index = pendingPicIndex;
                    String path = bundle.getString("filepath");
                    if (!TextUtils.isEmpty(path)) {
                        FillInPicture.ImagePos fpath = imagePositions[index];
                        if (fpath == null) {
                            fpath = new FillInPicture.ImagePos();
                            imagePositions[index] = fpath;
                        }
                        fpath.setFilterName("");
                        String originPath = fpath.getFilePath();
                        if (originPath == null || !originPath.equals(path)) {
                            hasChanges = true;
                            fpath.setFilePath(path);
                            ImageView v = (ImageView) picSlotsLayout.getChildAt(index);
                            v.getLayoutParams();
                            ViewGroup rs = (ViewGroup) picContainer.findViewWithTag(index);
                            if (rs != null) {
                                TouchImageView picView = (TouchImageView) rs.getChildAt(0);
                                picView.setImageBitmap(null);
                                picView.resetImage();
                                picView.setTag(path);
                                final FillInPicture.ImagePos picPos = fpath;
                                // Once the bitmap has loaded it is cached as the slot's filter
                                // source.
                                loadImageOnLayout(picView, path, index, new ActionCallback() {
                                    @Override
                                    public final void onAction(final Message msg) {
                                        bitmapCache.put(pendingPicIndex, msg.obj);
                                        // Face detection runs off the UI thread. Its results are
                                        // written into the ImagePos and, for the saved page and
                                        // the fit on the face, into the view once they are ready.
                                        new Thread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                Bitmap bm = (Bitmap) msg.obj;
                                                if (bm != null) {

                                                    Rect face = FaceDetector2.findLargestFace(getActivity(), bm);
                                                    picPos.setFaceRect(face);
                                                    picPos.setFaceBaseWidth(bm.getWidth());
                                                    picView.post(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            picView.setFaceRect(picPos.getFaceRect());
                                                            picView.setFaceBaseWidth(picPos.getFaceBaseWidth());
                                                        }
                                                    });
                                                }

                                            }

                                        }).start();

                                    }

                                });

                                if (!TextUtils.isEmpty(path)) {
                                    v.setVisibility(View.GONE);
                                } else {
                                    v.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }

                }
                break;
            // Updates the article layer's extra data and its view with the returned text.
            case 16322:
                if (resultCode == Activity.RESULT_OK) {
                    String text = data.getStringExtra("result");
                    if (editingLayer != null && editingTextView != null) {
                        LayerExtraArticle info = LayerExtraArticle.parse(editingLayer.getExtra());
                        info.setText(text);
                        editingLayer.setExtra(info.toJson().toString());
                        editingTextView.setText(text);
                        hasChanges = true;
                    }
                } else {
                    editingLayer = null;
                    editingTextView = null;
                }
                break;
            // The three picture results are handled the same way and differ only in the event they
            // track.
            case 14101:
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(R.string.ga_portrit);
                    applyPickedImage(data);
                }
                break;
            case 15426:
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(R.string.ga_bookbasic_synthesis);
                    applyPickedImage(data);
                }
                break;
            case 15427:
                if (resultCode == Activity.RESULT_OK) {
                    trackEvent(R.string.ga_filter);
                    applyPickedImage(data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The arguments carry the saved page under "fillInPic" and the template under "template".
        // Without a template, a dialog reports the error and finishes the activity on OK. The
        // image manager is built only with a valid template, using the cachePath set before this
        // call.
        Bundle args = getArguments();
        if (args != null) {
            fillInPicture = (FillInPicture) args.getParcelable("fillInPic");

            detailItem = (MagDetailItem) args.getParcelable("template");

            // 模板异常时，提示
            if (detailItem == null) {
                MessageDialog2 dialog = new MessageDialog2(getActivity());
                dialog.setMessage(R.string.wf_book_shelf_edit_temp_error);
                dialog.setPositiveButton(android.R.string.ok, new MessageDialog2.ConfirmListener() {
                    @Override
                    public final void onConfirm() {
                        getActivity().finish();
                    }
                });
                dialog.show();
            } else {
                imageLoader = new ImageManager(cachePath, Bitmap.Config.ARGB_8888);
            }

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // Inflated without attaching; the views are looked up and wired in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_mag_detail_edit, container, false);
        return view;
    }

    @Override
    public final void onDestroy() {
        // Drops the references to the page views, the template and the picture entries.
        super.onDestroy();
        Logger.debug(getClass(), "onDestroy");
        pageContainer = null;
        picContainer = null;
        picSlotsLayout = null;
        backgroundImage = null;
        foregroundImage = null;
        detailItem = null;
        imagePositions = null;

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Font previews resume loading on resume. On pause they are only paused once an adapter
        // exists.
        FontListAdapter.resumeLoading();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (fontAdapter != null) {
            FontListAdapter.pauseLoading();
        }
    }

    public final boolean isLoaded() {
        return hasLoaded;
    }

    /**
     * 页面是否有修改 | Whether anything on the page changed
     *
     * @return true-有修改
     */
    public final boolean isChanged() {
        Logger.debug(getClass(), "isChange" + hasChanges);
        // Before the first build nothing counts as changed. After it, the page flag decides first,
        // then any picture view that reports a change, found by its Integer tag.
        if (!hasLoaded) {
            return false;
        }
        if (hasChanges) {
            return true;
        }
        int count = picSlotsLayout.getChildCount();
        for (int i = 0; i < count; ++i) {
            ViewGroup container = (ViewGroup) this.picContainer.findViewWithTag(i);
            if (container != null) {
                TouchImageView image = (TouchImageView) container.getChildAt(0);
                if (image != null && image.isChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final Map<String, Object> getEditResult() {
        // Copies the current widgets, texts and layers into fillInPicture as new lists, so later
        // changes to this page's lists do not alter what was handed out. The elements themselves
        // stay shared. Widgets are copied even when the list is empty, but texts and layers only
        // when non-empty.
        if (fillInPicture != null && multiTouchView != null) {
            List<PinchWidget> widgetList = multiTouchView.getWidgets();
            if (widgetList != null) {
                List<PinchWidget> widgetLists = new ArrayList<PinchWidget>();
                widgetLists.addAll(widgetList);
                fillInPicture.setTextWidgets(widgetLists);

            }

        }
        if (textList != null && textList.size() > 0) {
            List<MagDetailText> textLists = new ArrayList<MagDetailText>();
            textLists.addAll(textList);
            fillInPicture.setDefaultTexts(textLists);

        }
        if (layerList != null && layerList.size() > 0) {
            List<MagDetailLayer> layerLists = new ArrayList<MagDetailLayer>();
            layerLists.addAll(layerList);
            fillInPicture.setLayers(layerLists);
        }
        // The caller reads the results under these four keys. imagePositions is handed out as is,
        // not copied.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fill_picture", fillInPicture);
        map.put("detailTemp", detailItem);
        map.put("finalPaths", imagePositions);
        map.put("mypicView", picContainer);
        return map;
    }

    public final MagDetailItem getDetailItem() {
        return detailItem;
    }

    /**
     * Tags the view with its path and loads it. After the load, the bitmap is cached as the filter
     * source and the slot's saved state in fillInPicture is reapplied: the transform matrix, the
     * face rectangle and base width, and the filter by name. With no matching filter, such as an
     * empty name, the loaded bitmap stays as it is.
     */
    private void loadPicture(final TouchImageView iv, final String path, final int pos) {
        iv.setTag(path);
        loadImageOnLayout(iv, path, pos, new ActionCallback() {
            @Override
            public final void onAction(Message msg) {
                bitmapCache.put(pos, msg.obj);
                iv.resetImage();

                if (fillInPicture != null && fillInPicture.getCount() > pos) {
                    FillInPicture.ImagePos mPos = fillInPicture.getImagePos(pos);
                    if (mPos != null) {
                        float[] matArr = mPos.getMatrix();
                        if (matArr != null) {
                            Matrix matrix = new Matrix();
                            matrix.setValues(matArr);
                            iv.setInitMatrix(matrix);

                        }
                        iv.setFaceRect(mPos.getFaceRect());
                        iv.setFaceBaseWidth(mPos.getFaceBaseWidth());

                        FilterType type = findFilterType(mPos.getFilterName());

                        if (type != null) {
                            effectProcessor.setSourceBitmap((Bitmap) msg.obj);
                            iv.setImageBitmap(effectProcessor.getEffectBitmap(type.ordinal()));
                        }
                    }
                }

            }
        });
    }

    /**
     * Installs a fresh gesture listener bound to this slot index, then defers the load to the next
     * global layout pass. That listener removes itself, so it runs only once.
     */
    private void loadImageOnLayout(final TouchImageView iv, final String path, int pos, final ActionCallback cb) {
        iv.setGestureDetector(new GestureDetector(getActivity(), new ImageGestureListener(iv, pos)));

        // An empty path just blanks the view, and the callback never runs.
        if (TextUtils.isEmpty(path)) {
            iv.setImageBitmap(null);
        } else {
            if (!keepBitmap) {
                iv.setImageBitmap(null);
            } else {
                keepBitmap = false;
            }

            iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressWarnings("deprecation")
                public final void onGlobalLayout() {
                    iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    imageLoader.displayImage(path, iv, cb);
                }

            });

        }
    }

    /**
     * Linear search by enum name over the filter list. Returns null when nothing matches, a null
     * name included.
     */
    static FilterType findFilterType(String name) {
        List<FilterType> typeList = Filters.getFilters();
        int typeListCount = typeList.size();
        for (int tIndex = 0; tIndex < typeListCount; tIndex++) {
            FilterType filterType = typeList.get(tIndex);
            if (filterType.name().equals(name)) {
                return filterType;
            }
        }
        return null;
    }

    /**
     * 清空文字选择 | Clear text selection
     *
     * @return 是否有选择
     */
    final boolean clearTextSelection() {
        // Returns whether any template text was selected. Deselecting also means the next tap on
        // that text selects it again instead of opening the editor.
        int selectCount = 0;
        int count = textContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = textContainer.getChildAt(i);
            if (v.isSelected()) {
                ++selectCount;
                v.setSelected(false);

            }
        }
        return selectCount != 0;
    }

    /**
     * 隐藏文章面板 | Hide article panel
     *
     * @return 是否曾显示
     */
    final boolean hideArticlePanel() {
        // Re-enables scrolling in every case and returns true only if the panel was visible.
        boolean hide = true;
        scrollView.setScrollEnabled(true);
        if (articlePanel != null && articlePanel.getVisibility() == View.VISIBLE) {
            articlePanel.setVisibility(View.GONE);
        } else {
            hide = false;
        }
        return hide;
    }

    /**
     * Returns whether any article was selected, and deselects them all.
     */
    final boolean clearArticleSelection() {
        boolean select = false;
        int count = articleContainer.getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = articleContainer.getChildAt(i);
            if (v.isSelected()) {
                select = true;
                v.setSelected(false);
            }
        }
        return select;
    }

    /**
     * Clears the list adapter and selectedPicAdapter. pickerLayout is found in onActivityCreated,
     * so this must not run before that.
     */
    final void hidePicturePicker() {
        pickerLayout.setVisibility(View.GONE);
        pickerList.setAdapter((ListAdapter) null);
        selectedPicAdapter = null;
    }

    /**
     * "right" and "center" are compared case-sensitively here; any other value shows the left
     * icon.
     */
    private void setAlignIcon(String align) {
        if ("right".equals(align)) {
            alignButton.setImageResource(R.drawable.article_align_right);
        } else {
            if ("center".equals(align)) {
                alignButton.setImageResource(R.drawable.article_align_center);
            } else {
                alignButton.setImageResource(R.drawable.article_align_left);
            }
        }
    }

    /**
     * Sizes 11, 16 and 20 each have their own icon. Every other size, 13 among them, shows the
     * normal icon.
     */
    private void setSizeIcon(int pos) {
        if (pos == 11) {
            sizeButton.setImageResource(R.drawable.article_size_small);
        } else {
            if (pos == 16) {
                sizeButton.setImageResource(R.drawable.article_size_large);
            } else {
                if (pos == 20) {
                    sizeButton.setImageResource(R.drawable.article_size_larger_2);
                } else {
                    sizeButton.setImageResource(R.drawable.article_size_normal);
                }
            }
        }
    }

    /**
     * Marks the font by its path and scrolls to it. Does nothing until the font adapter exists.
     */
    private void setFontSelection(String fontPath) {
        if (fontAdapter != null) {
            fontAdapter.setSelectedFont(fontPath);
            fontAdapter.notifyDataSetChanged();
            textFontList.scrollToItem(fontAdapter.getSelectedPosition());
        }

    }

    /**
     * Gesture handling for one picture view, bound to its slot index when it is created.
     * loadImageOnLayout and applyPickedImage install a new one whenever a picture is loaded.
     */
    final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
        int imageIndex;
        private View imageView;

        public ImageGestureListener(View view, int idx) {
            this.imageView = view;
            this.imageIndex = idx;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            clearArticleSelection();
            clearTextSelection();
            hideEditor();
            hideArticlePanel();
            return super.onDown(e);
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            // A long press closes both panels and goes straight to the filter picker.
            super.onLongPress(e);
            hideEditor();
            hideArticlePanel();
            if (onEditHidden != null) {
                onEditHidden.onAction(null);
            }
            showPicturePicker(imageIndex, imageView);
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.debug(getClass(), "single tap");
            // The non-short-circuit | makes sure both panels get closed. A tap that closed a panel
            // only reports that to the host; otherwise the menu opens.
            boolean has = (hideEditor() | hideArticlePanel());
            if (!has) {
                final FragmentActivity context = getActivity();
                final ListPopupWindow pop = new ListPopupWindow(context);

                pop.setListSelector(getResources().getDrawable(R.drawable.basic_list_selector));
                pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.basic_pop_menu_light_bg));

                pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        pop.dismiss();
                        // The positions follow the order in which the five items are added below.
                        switch (position) {
                            case 0:
                                pickPhoto(getActivity(), imageIndex);
                                break;
                            case 1:
                                openImageEditor(imageIndex, "portrait");
                                break;
                            case 2:
                                showPicturePicker(imageIndex, imageView);
                                break;
                            case 3:
                                openImageEditor(imageIndex, "synthesis");
                                break;
                            case 4:
                                openTextEditor();
                                break;
                            default:
                                break;
                        }
                    }
                });
                pop.setModal(true);

                WFApp app = WFApp.getInstance();
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("img", R.drawable.mag_ic_edit_menu_replace);
                    item.put("name", getString(R.string.wf_book_make_img_replace));
                    data.add(item);
                }

                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("img", R.drawable.mag_ic_edit_menu_people);
                    item.put("name", getString(R.string.wf_graph_portriat));
                    data.add(item);

                }

                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("img", R.drawable.mag_ic_edit_menu_filter);
                    item.put("name", getString(R.string.wf_graph_filter));
                    data.add(item);

                }

                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("img", R.drawable.mag_ic_edit_menu_change);
                    item.put("name", getString(R.string.wf_graph_synthesis_photo));
                    data.add(item);

                }

                {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("img", R.drawable.mag_ic_edit_menu_text);
                    item.put("name", getString(R.string.wf_book_make_text_add));
                    data.add(item);

                }

                // Binds each item's "img" and "name" entries to the icon and text views of the row
                // layout.
                SimpleAdapter adapter = new SimpleAdapter(app, data, R.layout.item_pop_menu, new String[]{"img", "name"}, new int[]{R.id.menu_icon, R.id.menu_name});

                pop.setAdapter(adapter);
                // Centres the 120 dp menu on the picture by taking the picture's centre minus half
                // the menu width. Example: left 0, width 600 and 60 dp as 180 px give an offset of
                // 120 px. The negated vertical offset lifts the menu from below the anchor by the
                // picture's top plus half its height.
                int horizontalOffset = imageView.getLeft() + imageView.getWidth() / 2 - DensityUtil.dpToPx(WFApp.getInstance(), 60.0f);
                int verticalOffset = imageView.getTop() + imageView.getHeight() / 2;
                pop.setHorizontalOffset(horizontalOffset);
                pop.setVerticalOffset(-verticalOffset);

                View anchor = imageView;
                if (null != anchor) {
                    pop.setAnchorView(anchor);

                }
                pop.setWidth(DensityUtil.dpToPx(getActivity(), 120.0f));

                pop.show();

            } else if (onEditHidden != null) {
                onEditHidden.onAction(null);

            }
            return super.onSingleTapConfirmed(e);

        }

    }
}
