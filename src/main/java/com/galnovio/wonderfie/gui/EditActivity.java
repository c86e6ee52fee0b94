/*
 * Runs the photo editing screen: it loads an image on a background thread, then lets the user open
 * tool panels from a row of tabs for auto presets, colour filters,
 * brightness/contrast/saturation/hue sliders and five beauty sliders. The image is kept as stacked
 * bitmap layers: source, base (the result returned by an external tool), beauty (autoBeautify
 * output) and filtered (applyFilter output). The screen shows and saves the highest layer that is
 * not null. Beauty and colour processing run on worker threads and swap the layer fields, then
 * refresh and recycle the old bitmaps back on the UI thread. Tools that edit by hand pass the
 * working bitmap to another activity through the GraphLib singleton, and onActivityResult installs
 * the returned bitmap as the new base.
 */
package com.galnovio.wonderfie.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovio.graphlibray.GraphLib;
import com.galnovio.graphlibray.effect.EffectProcessor;
import com.galnovio.graphlibray.effect.Filters;
import com.galnovio.graphlibray.effect.filter.FilterType;
import com.galnovio.graphlibray.jni.BeautyJni;
import com.galnovio.graphlibray.util.BitmapUtils;
import com.galnovio.graphlibray.view.CircleProgressBar;
import com.galnovio.graphlibray.view.MyImageView;
import com.galnovio.graphlibray.view.ZoomImageView;
import com.galnovio.graphlibray.view.beauty.BeautyView;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.dialog.MessageDialog;
import com.galnovio.wonderfie.feature.FeatureGate;
import com.galnovio.wonderfie.gui.beauty.BeautyCommonActivity;
import com.galnovio.wonderfie.gui.beauty.HeightenActivity;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.photo.ImageSaver;
import com.galnovio.wonderfie.photo.gui.PhotoGalleryActivity;
import com.galnovio.wonderfie.photo.gui.PhotoPreviewActivity;
import com.galnovio.wonderfie.view.BubbleLinearLayout;
import com.galnovio.wonderfie.view.MenuHorizontalScrollView;
import com.galnovio.wonderfie.view.ScanView;
import com.galnovio.wonderfiegraph.R;

import java.util.Date;
import java.util.List;

public class EditActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Read once when the class loads. Each branch between the default layout and the alternate
	 * "PicBot" layout compares against this value.
	 */
	static final String uiStyle = ConfigStore.getInstance().getValue("GalleryUi", "ui");
	/**
	 * Bottom layer. The compare button shows it, and processing falls back to it when baseBitmap
	 * is null.
	 */
	Bitmap sourceBitmap;
	/**
	 * Set from GraphLib when an external tool returns RESULT_OK. When present, autoBeautify reads
	 * it instead of sourceBitmap.
	 */
	Bitmap baseBitmap;
	/**
	 * Output of autoBeautify for the current five beauty levels. Each run starts again from base
	 * or source, so levels are absolute values and do not add up.
	 */
	Bitmap beautyBitmap;
	/**
	 * Output of applyFilter laid over the working bitmap. It is null whenever isAdjusted() is
	 * false.
	 */
	private Bitmap filteredBitmap;
	/**
	 * Reloaded from imagePath only for the compare press when sourceBitmap is gone. releasePreview
	 * recycles it when the finger lifts.
	 */
	private Bitmap previewBitmap;
	BeautyJni beautyJni;
	/**
	 * The tab whose panel is open, or null while the bottom panel is hidden.
	 */
	private View selectedTab;
	Bundle intentExtras;
	SharedPreferences prefs;
	private ImageLoader bitmapLoader;
	private MenuHorizontalScrollView menuScroll;
	private int screenWidth;
	private int screenCenter;
	View lastClickedView;
	private EffectProcessor filterEngine;
	private LinearLayout selectedFilterItem;
	private FilterType selectedFilter;
	private ZoomImageView zoomImageView;
	TextView compareButton;
	ScanView scanView;
	private RelativeLayout bottomPanel;
	private TextView resetButton;
	private ImageView backButton;
	private LinearLayout toolContainer;
	LinearLayout bubbleContainer;
	RelativeLayout autoTab;
	private RelativeLayout filterTab;
	private RelativeLayout brightnessTab;
	private RelativeLayout whitenTab;
	private RelativeLayout blurTab;
	private RelativeLayout acneTab;
	private RelativeLayout breastTab;
	private RelativeLayout slimmingTab;
	private RelativeLayout heightenTab;
	private RelativeLayout enlargerTab;
	private CircleProgressBar whitenProgress;
	private CircleProgressBar blurProgress;
	private CircleProgressBar slimmingProgress;
	private CircleProgressBar enlargerProgress;
	private CircleProgressBar acneProgress;
	String imagePath;
	/**
	 * Shared by every external tool launch, so onActivityResult handles results from all of them
	 * in one branch.
	 */
	private int requestCode = 0x3725;
	/**
	 * When false, the slimming, enlarger and acne levels are forced to zero, and their panels show
	 * a message instead of a slider.
	 */
	boolean hasFace = false;
	/**
	 * onBackPressed ignores the back key until dismissScanView sets this.
	 */
	boolean exitAllowed = false;
	/**
	 * Preset columns follow applyPreset: whiten, blur, slimming, enlarger, acne.
	 */
	private int[] presetZero = { 0, 0, 0, 0, 0 };
	private int[] presetLow = { 5, 20, 10, 10, 20 };
	private int[] presetMid = { 10, 40, 27, 27, 40 };
	private int[] presetHigh = { 20, 55, 44, 44, 60 };
	private int[] presetMax = { 30, 70, 60, 60, 80 };
	/**
	 * Index 0..4 of the preset matching the current levels, or -1 when the levels match none of
	 * them.
	 */
	private int autoLevelIndex = -1;
	/**
	 * Colour values come from 0..255 bars. 127 is the neutral midpoint that isAdjusted and the
	 * reset buttons treat as unchanged.
	 */
	private int lumValue = 127;
	private int hueValue = 127;
	private int conValue = 127;
	private int satValue = 127;
	/**
	 * Beauty levels come from 0..100 bars, or from a preset.
	 */
	int whitenLevel = 0;
	int blurLevel = 0;
	int acneLevel = 0;
	int slimmingLevel = 0;
	int enlargerLevel = 0;

	/**
	 * Level 1..4 picks presetLow..presetMax. Any other value, including 0 and -1, gives all zeros.
	 * For example, level 2 with a face sets 10, 40, 27, 27, 40. Without a face it sets 10, 40, 0,
	 * 0, 0.
	 */
	private void applyPreset(int level) {
		int[] values = presetZero;
		if (level == 1) {
			values = presetLow;
		} else if (level == 2) {
			values = presetMid;
		} else if (level == 3) {
			values = presetHigh;
		} else if (level == 4) {
			values = presetMax;
		}
		whitenLevel = values[0];
		blurLevel = values[1];
		if (hasFace) {
			slimmingLevel = values[2];
			enlargerLevel = values[3];
			acneLevel = values[4];
		} else {
			slimmingLevel = 0;
			enlargerLevel = 0;
			acneLevel = 0;
		}
	}

	/**
	 * Relies on the brightness panel layout: rows in the order Lum, Con, Sat, Hue (indices 0..3),
	 * each holding label, SeekBar, reset icon. The bar is child 1.
	 */
	private void setSeekBarProgress(int index, int progress) {
		((SeekBar) ((LinearLayout) toolContainer.getChildAt(index))
				.getChildAt(1)).setProgress(progress);
	}

	/**
	 * Builds one label | bar | reset-icon row. The bar and the icon carry the same tag, which is
	 * how onStopTrackingTouch and the edit_reset_adjust click know which colour value to change.
	 */
	private void addAdjustRow(int labelRes, String tag, int progress) {
		int textSize = 12;
		int labelWidth = DensityUtil.dpToPx(this, 50.0F);
		int smallSpace = DensityUtil.dpToPx(this, 10.0F);
		int iconSize = DensityUtil.dpToPx(this, 20.0F);
		// The alternate style uses smaller text and a wider label column.
		if (uiStyle.equals("PicBot")) {
			textSize = 8;
			labelWidth = DensityUtil.dpToPx(this, 60.0F);
		}

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rowParams.bottomMargin = smallSpace;
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		barParams.weight = 1.0F;
		barParams.leftMargin = smallSpace;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		Drawable progressDrawable = getResources().getDrawable(
				R.drawable.graph_seekbar_progress_style);
		Drawable thumbDrawable = getResources().getDrawable(
				R.drawable.graph_seekbar_thumb);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		TextView label = new TextView(this);
		label.setTextColor(getResources().getColor(R.color.edit_tab_text));
		label.setTextSize(textSize);
		label.setText(labelRes);
		// The width is fixed so the bars in every row line up.
		row.addView(label, labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		SeekBar seekBar = new SeekBar(this);
		seekBar.setProgressDrawable(progressDrawable);
		seekBar.setThumb(thumbDrawable);
		seekBar.setTag(tag);
		// The full 0..255 range, so the midpoint 127 is the neutral value.
		seekBar.setMax(255);
		seekBar.setPadding(iconSize, 0, iconSize, 0);
		if (uiStyle.equals("PicBot")) {
			// Replaces the icon-sized side padding set just above.
			seekBar.setPadding(smallSpace, 0, smallSpace, 0);
		}
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
		row.addView(seekBar, barParams);

		MyImageView refreshIcon = new MyImageView(this);
		refreshIcon.setImageResource(R.drawable.graph_refresh);
		refreshIcon.setId(R.id.edit_reset_adjust);
		refreshIcon.setTag(tag);
		refreshIcon.setOnClickListener(this);
		row.addView(refreshIcon, iconParams);
		// Each call appends a row, so the call order in selectTab fixes the indices used by
		// setSeekBarProgress.
		toolContainer.addView(row, rowParams);
	}

	/**
	 * Builds the single 0..100 slider panel for one beauty level. In the default style the row is
	 * [spacer][bar or no-face text][hand icon or spacer], and both side slots are handSize wide so
	 * the bar stays centred. In the alternate style the hand icon, when used, goes on the left and
	 * a refresh icon follows the bar.
	 */
	private void buildSliderPanel(int value, String tag, boolean withHand) {
		toolContainer.removeAllViews();
		toolContainer.setOrientation(LinearLayout.HORIZONTAL);
		toolContainer.setGravity(Gravity.CENTER);
		int padding = DensityUtil.dpToPx(this, 10.0F);
		int sidePadding = DensityUtil.dpToPx(this, 20.0F);
		int handSize = DensityUtil.dpToPx(this, 50.0F);
		int handHeight = DensityUtil.dpToPx(this, 36.0F);
		toolContainer.setPadding(padding, padding, padding, padding);
		if (uiStyle.equals("PicBot")) {
			if (withHand) {
				addHandIcon(tag, handSize, handHeight);
			}
		} else {
			View spacer = new View(this);
			toolContainer.addView(spacer, handSize, handHeight);
		}
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		barParams.weight = 1.0F;
		// The face-based tabs cannot be used without a face, so a message takes the bar's place.
		if (!hasFace
				&& (selectedTab == slimmingTab || selectedTab == enlargerTab || selectedTab == acneTab)) {
			TextView noFaceView = new TextView(this);
			noFaceView.setGravity(Gravity.CENTER);
			noFaceView.setTextColor(Color.BLACK);
			noFaceView.setTextSize(16.0F);
			noFaceView.setText(R.string.wf_graph_edit_no_face);
			if (uiStyle.equals("PicBot")) {
				noFaceView.setTextColor(getResources().getColor(R.color.picbot_no_face_text));
			}
			toolContainer.addView(noFaceView, barParams);
		} else {
			Drawable progressDrawable = getResources().getDrawable(
					R.drawable.graph_seekbar_progress_style);
			Drawable thumbDrawable = getResources().getDrawable(
					R.drawable.graph_seekbar_thumb);
			SeekBar bar = new SeekBar(this);
			bar.setProgressDrawable(progressDrawable);
			bar.setThumb(thumbDrawable);
			bar.setTag(tag);
			bar.setMax(100);
			bar.setPadding(sidePadding, 0, sidePadding, 0);
			if (uiStyle.equals("PicBot")) {
				// -1 is MATCH_PARENT. It replaces the zero width that the weight would otherwise
				// fill.
				barParams.width = -1;
			}
			bar.setProgress(value);
			bar.setOnSeekBarChangeListener(this);
			toolContainer.addView(bar, barParams);
			if (uiStyle.equals("PicBot")) {
				// This icon has no id, so its click reaches the tag-based branches at the end of
				// onClick.
				MyImageView refreshIcon = new MyImageView(this);
				refreshIcon.setImageResource(R.drawable.graph_refresh);
				refreshIcon.setTag(tag);
				toolContainer.addView(refreshIcon);
				refreshIcon.setOnClickListener(this);
			}
		}
		// The hand icon opens the matching manual tool through the edit_hand branch of onClick.
		if (withHand && !uiStyle.equals("PicBot")) {
			addHandIcon(tag, handSize, handHeight);
		} else if (!uiStyle.equals("PicBot")) {
			View spacer = new View(this);
			toolContainer.addView(spacer, handSize, 1);
		}
	}

	/**
	 * Tapping the open tab closes the panel with an animation. Switching tabs clears the old tab
	 * without animation so the panel stays visible. The first open slides the panel in. After
	 * that, the tool content for the new tab is rebuilt from scratch.
	 */
	private void selectTab(View tab) {
		if (selectedTab != null) {
			if (selectedTab == tab) {
				hideTabPanel(true);
				return;
			}
			hideTabPanel(false);
		} else {
			bottomPanel.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.edit_panel_in);
			bottomPanel.startAnimation(anim);
		}
		setTabActive(tab, true);
		selectedTab = tab;
		if (selectedTab == autoTab) {
			toolContainer.removeAllViews();
			toolContainer.setOrientation(LinearLayout.HORIZONTAL);
			int padding = DensityUtil.dpToPx(this, 10.0F);
			int sidePadding = DensityUtil.dpToPx(this, 20.0F);
			int autoHeight = DensityUtil.dpToPx(this, 40.0F);
			int buttonPadding = DensityUtil.dpToPx(this, 10.0F);
			toolContainer.setPadding(sidePadding, padding, sidePadding, padding);
			toolContainer.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					0, autoHeight);
			buttonParams.weight = 1.0F;
			int inactiveColor = getResources().getColor(R.color.auto_level_normal);
			int activeColor = getResources().getColor(R.color.auto_level_selected);
			// Compares the five current levels with each preset in order, and the first full match
			// wins. For example, preset 1 with blur then dragged from 20 to 25 matches none, so
			// the index is -1 and no button is highlighted.
			autoLevelIndex = whitenLevel == presetZero[0]
					&& blurLevel == presetZero[1]
					&& slimmingLevel == presetZero[2]
					&& enlargerLevel == presetZero[3]
					&& acneLevel == presetZero[4] ? 0
					: whitenLevel == presetLow[0] && blurLevel == presetLow[1]
							&& slimmingLevel == presetLow[2]
							&& enlargerLevel == presetLow[3]
							&& acneLevel == presetLow[4] ? 1
							: whitenLevel == presetMid[0]
									&& blurLevel == presetMid[1]
									&& slimmingLevel == presetMid[2]
									&& enlargerLevel == presetMid[3]
									&& acneLevel == presetMid[4] ? 2
									: whitenLevel == presetHigh[0]
											&& blurLevel == presetHigh[1]
											&& slimmingLevel == presetHigh[2]
											&& enlargerLevel == presetHigh[3]
											&& acneLevel == presetHigh[4] ? 3
											: whitenLevel == presetMax[0]
													&& blurLevel == presetMax[1]
													&& slimmingLevel == presetMax[2]
													&& enlargerLevel == presetMax[3]
													&& acneLevel == presetMax[4] ? 4
													: -1;
			// The alternate style uses its own highlight colour and shows unselected buttons in
			// the default highlight colour.
			if (uiStyle.equals("PicBot")) {
				activeColor = getResources().getColor(R.color.picbot_auto_level_selected);
				inactiveColor = getResources().getColor(R.color.auto_level_selected);
			}
			TextView leftButton = new TextView(this);
			leftButton.setTextSize(16.0F);
			leftButton.setText(R.string.wf_graph_edit_auto_level0);
			// All five buttons share this id, and their Integer tags 0..4 tell them apart. onClick
			// parses the tag, and setAutoLevel finds a button by looking up the same Integer.
			leftButton.setId(R.id.edit_auto_level);
			leftButton.setTag(0);
			leftButton.setBackgroundResource(R.drawable.graph_auto_left);
			leftButton.setPadding(0, buttonPadding, 0, buttonPadding);
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setOnClickListener(this);
			if (autoLevelIndex != 0) {
				leftButton.setSelected(false);
				leftButton.setTextColor(inactiveColor);
			} else {
				leftButton.setSelected(true);
				leftButton.setTextColor(activeColor);
			}
			// The level-0 button is created but only added in the default style, so the alternate
			// style offers levels 1..4.
			if (!uiStyle.equals("PicBot")) {
				toolContainer.addView(leftButton, buttonParams);
			}
			TextView button1 = new TextView(this);
			button1.setBackgroundResource(R.drawable.graph_auto_mid);
			button1.setTextSize(16.0F);
			button1.setText("1");
			button1.setId(R.id.edit_auto_level);
			button1.setTag(1);
			button1.setPadding(0, buttonPadding, 0, buttonPadding);
			button1.setGravity(Gravity.CENTER);
			button1.setOnClickListener(this);
			if (autoLevelIndex != 1) {
				button1.setSelected(false);
				button1.setTextColor(inactiveColor);
			} else {
				button1.setSelected(true);
				button1.setTextColor(activeColor);
			}
			styleTextTab(button1);
			toolContainer.addView(button1, buttonParams);
			// Adds a divider between buttons, in the alternate style only.
			addPicBotDivider();
			TextView button2 = new TextView(this);
			button2.setTextSize(16.0F);
			button2.setText("2");
			button2.setId(R.id.edit_auto_level);
			button2.setTag(2);
			button2.setBackgroundResource(R.drawable.graph_auto_mid);
			button2.setPadding(0, buttonPadding, 0, buttonPadding);
			button2.setGravity(Gravity.CENTER);
			button2.setOnClickListener(this);
			if (autoLevelIndex != 2) {
				button2.setSelected(false);
				button2.setTextColor(inactiveColor);
			} else {
				button2.setSelected(true);
				button2.setTextColor(activeColor);
			}
			styleTextTab(button2);
			toolContainer.addView(button2, buttonParams);
			addPicBotDivider();
			TextView button3 = new TextView(this);
			button3.setTextSize(16.0F);
			button3.setText("3");
			button3.setId(R.id.edit_auto_level);
			button3.setTag(3);
			button3.setBackgroundResource(R.drawable.graph_auto_mid);
			button3.setPadding(0, buttonPadding, 0, buttonPadding);
			button3.setGravity(Gravity.CENTER);
			button3.setOnClickListener(this);
			if (autoLevelIndex != 3) {
				button3.setSelected(false);
				button3.setTextColor(inactiveColor);
			} else {
				button3.setSelected(true);
				button3.setTextColor(activeColor);
			}
			styleTextTab(button3);
			toolContainer.addView(button3, buttonParams);
			addPicBotDivider();
			TextView rightButton = new TextView(this);
			rightButton.setTextSize(16.0F);
			rightButton.setText("4");
			rightButton.setId(R.id.edit_auto_level);
			rightButton.setTag(4);
			rightButton.setBackgroundResource(R.drawable.graph_auto_right);
			rightButton.setPadding(0, buttonPadding, 0, buttonPadding);
			rightButton.setGravity(Gravity.CENTER);
			rightButton.setOnClickListener(this);
			if (autoLevelIndex != 4) {
				rightButton.setSelected(false);
				rightButton.setTextColor(inactiveColor);
			} else {
				rightButton.setSelected(true);
				rightButton.setTextColor(activeColor);
			}
			styleTextTab(rightButton);
			toolContainer.addView(rightButton, buttonParams);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(autoTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == filterTab) {
			// Rebuilds the filter thumbnails from the current working bitmap each time the tab
			// opens.
			buildFilterList();
		} else if (selectedTab == brightnessTab) {
			toolContainer.removeAllViews();
			// The four colour rows stack on top of each other.
			toolContainer.setOrientation(LinearLayout.VERTICAL);
			if (uiStyle.equals("PicBot")) {
				// The reset-all button belongs to this panel in the default style. hideTabPanel
				// hides it again.
				resetButton.setVisibility(View.GONE);
			} else {
				resetButton.setVisibility(View.VISIBLE);
			}
			int padding = DensityUtil.dpToPx(this, 10.0F);
			toolContainer.setPadding(padding, padding, padding, 0);
			// Rows are added in the order Lum, Con, Sat, Hue. edit_reset_all and edit_reset_adjust
			// depend on these row indices.
			addAdjustRow(R.string.wf_graph_edit_brightness, "Lum", lumValue);
			addAdjustRow(R.string.wf_graph_edit_contrast, "Con", conValue);
			addAdjustRow(R.string.wf_graph_edit_saturation, "Sat", satValue);
			addAdjustRow(R.string.wf_graph_edit_color, "Hue", hueValue);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(brightnessTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == whitenTab) {
			buildSliderPanel(whitenLevel, "Whiten", false);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(whitenTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == blurTab) {
			buildSliderPanel(blurLevel, "Blur", false);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(blurTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == slimmingTab) {
			buildSliderPanel(slimmingLevel, "Slimming", true);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(slimmingTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == enlargerTab) {
			buildSliderPanel(enlargerLevel, "Enlarger", true);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(enlargerTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		} else if (selectedTab == acneTab) {
			buildSliderPanel(acneLevel, "Acne", true);
			if (uiStyle.equals("PicBot")) {
				((BubbleLinearLayout) bubbleContainer).setAnchorView(acneTab);
				((BubbleLinearLayout) bubbleContainer).updateBubble();
			}
		}
	}

	/**
	 * A tab is a RelativeLayout with its label at child 0 and its icon at child 1. The icon's tag
	 * holds a drawable name, and the active look appends "_active" to it and resolves the name at
	 * run time. When the lookup gives 0 or less, the icon is left unchanged.
	 */
	private void setTabActive(View tab, boolean active) {
		RelativeLayout tabLayout = (RelativeLayout) tab;
		ImageView icon = (ImageView) tabLayout.getChildAt(1);
		TextView label = (TextView) tabLayout.getChildAt(0);
		String iconName = icon.getTag().toString();
		if (active) {
			iconName = iconName + "_active";
			label.setTextColor(getResources().getColor(R.color.edit_tab_text_active));
		} else {
			label.setTextColor(getResources().getColor(R.color.edit_tab_text));
		}
		int resId = WFApp.getInstance().getResourceId("drawable", iconName);
		if (resId > 0) {
			icon.setImageResource(resId);
		}
	}

	private void styleTextTab(TextView tab) {
		if (uiStyle.equals("PicBot")) {
			tab.setBackgroundColor(getResources().getColor(R.color.picbot_auto_level_background));
		}
	}

	/**
	 * Callers pass handSize as width and handHeight as iconSize, so the icon is a handHeight
	 * square centred in a handSize-wide slot. It carries the slider's tag so onClick can pick the
	 * tool.
	 */
	private void addHandIcon(String tag, int width, int iconSize) {
		LinearLayout container = new LinearLayout(this);
		container.setGravity(Gravity.CENTER);
		MyImageView handIcon = new MyImageView(this);
		handIcon.setId(R.id.edit_hand);
		handIcon.setTag(tag);
		handIcon.setImageResource(R.drawable.graph_icon_hand_active);
		handIcon.setOnClickListener(this);
		container.addView(handIcon, iconSize, iconSize);
		toolContainer.addView(container, width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * With animate false the panel stays visible, which selectTab uses while switching tabs.
	 * selectedTab is cleared in both cases.
	 */
	private void hideTabPanel(boolean animate) {
		if (selectedTab != null) {
			setTabActive(selectedTab, false);
			if (selectedTab == brightnessTab) {
				// INVISIBLE, so the reset button keeps its layout space.
				resetButton.setVisibility(View.INVISIBLE);
			}
			if (animate) {
				bottomPanel.setVisibility(View.GONE);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.edit_panel_out);
				bottomPanel.startAnimation(anim);
			}
			selectedTab = null;
		}
	}

	/**
	 * menuScroll is set only in the alternate style. The offset is the view's left edge on screen
	 * minus the screen centre. For example, a tab at x=700 on a 1080-wide screen (centre 540)
	 * gives 160, which is over 100, so the menu scrolls by 160. Offsets within 100 px are left
	 * alone.
	 */
	private void scrollToView(View view) {
		if (menuScroll != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			float offset = location[0] - screenCenter;
			if (Math.abs(offset) > 100.0F) {
				menuScroll.smoothScrollBy((int) offset, view.getScrollY());
			}
		}
	}

	/**
	 * Moves the highlight from the old button to the new one. If the auto panel is not built, the
	 * lookups return null and the highlight step is skipped.
	 */
	private void setAutoLevel(int level) {
		int inactiveColor = getResources().getColor(R.color.auto_level_normal);
		int activeColor = getResources().getColor(R.color.auto_level_selected);
		if (uiStyle.equals("PicBot")) {
			activeColor = getResources().getColor(R.color.picbot_auto_level_selected);
			inactiveColor = getResources().getColor(R.color.auto_level_selected);
		}
		if (autoLevelIndex != -1) {
			TextView autoView = (TextView) toolContainer
					.findViewWithTag(autoLevelIndex);
			if (autoView != null) {
				autoView.setSelected(false);
				autoView.setTextColor(inactiveColor);
			}
		}
		autoLevelIndex = level;
		TextView autoView = (TextView) toolContainer
				.findViewWithTag(autoLevelIndex);
		if (autoView != null) {
			autoView.setTextColor(activeColor);
			autoView.setSelected(true);
		}
		// commit() writes the chosen level synchronously to the "Edit" preferences.
		prefs.edit().putInt("AutoLevel", autoLevelIndex).commit();
		// Changes only the level fields. The caller runs processBeauty to render them.
		applyPreset(level);
		whitenProgress.setProgressAnimated(whitenLevel);
		blurProgress.setProgressAnimated(blurLevel);
		slimmingProgress.setProgressAnimated(slimmingLevel);
		enlargerProgress.setProgressAnimated(enlargerLevel);
		// Unlike the other four rings, acne is set without animation.
		acneProgress.setProgress(acneLevel);
	}

	/**
	 * Decodes the bounds only, then asks the loader for a size-limited bitmap. It returns null on
	 * OutOfMemoryError or any other exception.
	 */
	final Bitmap loadBitmap() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int screenW = ScreenUtils.getScreenWidth(this);
			int screenH = ScreenUtils.getScreenHeight(this);
			// match the target size to the image's orientation
			if (options.outWidth <= options.outHeight) {
				int tmp = screenH;
				screenH = screenW;
				screenW = tmp;
			}
			Bitmap bitmap = bitmapLoader.loadBitmap(imagePath,
					new com.c.a.b.a.e(screenH, screenW));
			// A null config means the pixel format matches no Bitmap.Config. The bitmap is copied
			// to a mutable ARGB_8888 bitmap and the decoded one is recycled.
			if (bitmap != null && bitmap.getConfig() == null) {
				Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				BitmapUtils.recycle(bitmap);
				return converted;
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the highest layer below the filter (beauty, then base, then source). Filters and
	 * colour changes therefore apply to this layer and never stack on an earlier filtered result.
	 */
	private Bitmap getWorkingBitmap() {
		return beautyBitmap != null ? beautyBitmap
				: (baseBitmap != null ? baseBitmap : sourceBitmap);
	}

	// Removes the scan overlay and the bar cover added in initViews.
	void dismissScanView() {
		// Lets the back key work from now on.
		exitAllowed = true;
		FrameLayout rootLayout = (FrameLayout) findViewById(android.R.id.content);
		scanView.stopScan();
		rootLayout.removeView(scanView);
		scanView = null;
		ViewGroup contentChild = (ViewGroup) ((ViewGroup) rootLayout
				.getParent()).getChildAt(1);
		// Removes the last child of the content frame's sibling at index 1, which is the 45 dp
		// cover that initView added there.
		contentChild.removeViewAt(contentChild.getChildCount() - 1);
	}

	/**
	 * Uses the same layer priority as saveImage, so what is shown is what gets saved.
	 */
	final void refreshPreview() {
		Bitmap current = filteredBitmap != null ? filteredBitmap
				: (beautyBitmap != null ? beautyBitmap
						: (baseBitmap != null ? baseBitmap : sourceBitmap));
		zoomImageView.showBitmap(current);
	}

	/**
	 * Returns the untouched source for the compare view. If the source has been recycled, it
	 * reloads the image from disk into previewBitmap, so only that reloaded copy is released
	 * later.
	 */
	private Bitmap getPreviewBitmap() {
		Bitmap result;
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			result = sourceBitmap;
		} else {
			previewBitmap = loadBitmap();
			result = previewBitmap;
		}
		return result;
	}

	private void releasePreview() {
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

	private void addPicBotDivider() {
		if (uiStyle.equals("PicBot")) {
			ImageView divider = new ImageView(this);
			divider.setRotation(90.0F);
			divider.setImageDrawable(getResources().getDrawable(
					R.drawable.picbot_menu_line));
			divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			toolContainer.addView(divider);
		}
	}

	/**
	 * Centre-crops the working bitmap to a thumbSize square and renders one thumbnail per filter.
	 * For example, with thumbSize 180 px and a 1200x900 source, scale = max(0.15, 0.2) = 0.2,
	 * giving 240x180, which is cropped from x=30 to 180x180.
	 */
	private void buildFilterList() {
		toolContainer.removeAllViews();
		toolContainer.setOrientation(LinearLayout.HORIZONTAL);
		int padding = DensityUtil.dpToPx(this, 5.0F);
		int margin = DensityUtil.dpToPx(this, 10.0F);
		int thumbSize = DensityUtil.dpToPx(this, 60.0F);
		toolContainer.setPadding(0, padding, 0, padding);
		Bitmap source = getWorkingBitmap();
		float scale = Math.max((float) thumbSize / source.getWidth(),
				(float) thumbSize / source.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(source,
				(int) Math.ceil(source.getWidth() * scale),
				(int) Math.ceil(scale * source.getHeight()), false);
		Bitmap cropped = Bitmap.createBitmap(scaled,
				(scaled.getWidth() - thumbSize) / 2,
				(scaled.getHeight() - thumbSize) / 2, thumbSize, thumbSize);
		BitmapUtils.recycle(scaled);
		// The engine renders every thumbnail from this crop, so it must be set before the loop.
		filterEngine.setSourceBitmap(cropped);
		HorizontalScrollView scroller = new HorizontalScrollView(this);
		scroller.setHorizontalScrollBarEnabled(false);
		LinearLayout filterRow = new LinearLayout(this);
		filterRow.setOrientation(LinearLayout.HORIZONTAL);
		scroller.addView(filterRow);
		toolContainer.addView(scroller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		List<FilterType> list = Filters.getFilters();
		for (int i = 0; i < list.size(); i++) {
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.rightMargin = margin;
			if (i == 0) {
				itemParams.leftMargin = margin;
			}
			itemParams.bottomMargin = margin;
			FilterType filterType = list.get(i);
			LinearLayout itemLayout = new LinearLayout(this);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER);
			ImageView arrow = new ImageView(this);
			arrow.setImageResource(R.drawable.basic_ic_subtool_selected_arrow);
			arrow.setVisibility(View.INVISIBLE);
			arrow.setAdjustViewBounds(true);
			arrow.setPadding(0, 0, 0, padding);
			itemLayout.addView(arrow);
			// Thumbnails are looked up by the filter's ordinal.
			Bitmap thumb = filterEngine.getEffectBitmap(filterType.ordinal());
			ImageView thumbView = new ImageView(this);
			thumbView.setImageBitmap(thumb);
			itemLayout.addView(thumbView);
			itemLayout.setTag(filterType);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View clicked) {
					// Tapping the already-selected item does nothing. Otherwise the arrow (child
					// 0) moves, the filter changes and only the colour layer is reprocessed.
					if (selectedFilterItem != clicked) {
						((ImageView) selectedFilterItem.getChildAt(0))
								.setVisibility(View.INVISIBLE);
						selectedFilterItem = (LinearLayout) clicked;
						((ImageView) selectedFilterItem.getChildAt(0))
								.setVisibility(View.VISIBLE);
						selectedFilter = (FilterType) selectedFilterItem
								.getTag();
						processAdjustments();
					}
				}
			});
			filterRow.addView(itemLayout, itemParams);
			// On the first build with no filter chosen, the first list entry is selected. Later
			// builds restore the earlier choice by matching names.
			if (i == 0 && selectedFilter == null) {
				selectedFilterItem = itemLayout;
				selectedFilter = filterType;
				arrow.setVisibility(View.VISIBLE);
			} else if (filterType.name().equals(selectedFilter.name())) {
				selectedFilterItem = itemLayout;
				arrow.setVisibility(View.VISIBLE);
			}
		}
		// The crop is freed once all thumbnails are made.
		BitmapUtils.recycle(cropped);
		if (uiStyle.equals("PicBot")) {
			((BubbleLinearLayout) bubbleContainer).setAnchorView(filterTab);
			((BubbleLinearLayout) bubbleContainer).updateBubble();
		}
	}

	/**
	 * Writes the top visible layer to a timestamped PNG on a worker thread. The UI steps that
	 * follow run back on the main thread. If the save fails, the loading dialog closes and a
	 * failure message is shown.
	 */
	private void saveImage() {
		WFApp.getInstance().showLoadingCancelable(this, "", false);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// The name uses the current time in milliseconds, so saves made in separate
				// milliseconds get distinct files.
				String path = FileUtils.getSaveDir() + "IMG_"
						+ new Date().getTime() + ".png";
				try {
					String savePath = path;
					// Saves the highest non-null layer, in the same order as refreshPreview.
					ImageSaver.save(filteredBitmap != null ? filteredBitmap
							: beautyBitmap != null ? beautyBitmap
									: baseBitmap != null ? baseBitmap
											: sourceBitmap, savePath);
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							WFApp.getInstance().dismissLoading();
							trackEvent(R.string.ga_save);
							// The activity may have been started without extras.
							if (intentExtras == null) {
								intentExtras = new Bundle();
							}
							intentExtras.putString("filepath", savePath);
							// In the alternate style, the confirmation shows for 500 ms, then the
							// gallery opens with album_id 0 and this screen finishes.
							if (uiStyle.equals("PicBot")) {
								MessageDialog dialog = new MessageDialog(
										EditActivity.this);
								dialog.setMessage("Saved to album");
								dialog.show();
								bottomPanel.postDelayed(new Runnable() {
									@Override
									public final void run() {
										dialog.dismiss();
										intentExtras.putInt(
												"album_id", 0);
										ActivityArgs args = new ActivityArgs();
										args.setExtras(intentExtras);
										openActivity(args, PhotoGalleryActivity.class);
										finish();
									}
								}, 500L);
							} else if (intentExtras
									.containsKey("forResult")
									&& intentExtras
											.getBoolean("forResult")) {
								Intent intent = new Intent();
								intent.putExtras(intentExtras);
								// The caller receives the extras, including "filepath".
								setResult(RESULT_OK, intent);
								finish();
							} else {
								intentExtras.putBoolean("ChooseUse",
										true);
								intentExtras.putString("Title",
										getPageTitle());
								ActivityArgs args = new ActivityArgs();
								if (FeatureGate.isHomeEnabled()) {
									intentExtras.putBoolean(
											"ShowHome", true);
									args.setReturnHome(true);
								} else {
									args.setReturnActivity(PhotoGalleryActivity.class);
								}
								args.setExtras(intentExtras);
								openActivity(args, PhotoPreviewActivity.class);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							WFApp.getInstance().dismissLoading();
							MessageDialog dialog = new MessageDialog(
									EditActivity.this);
							dialog.setMessage("Save failed");
							dialog.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * True when any colour value is off 127 or a filter other than Original is chosen. For
	 * example, only hue at 130 gives true. A null filter counts as no filter.
	 */
	private boolean isAdjusted() {
		return lumValue != 127
				|| conValue != 127
				|| satValue != 127
				|| hueValue != 127
				|| (selectedFilter != null && !selectedFilter.name()
						.equals(FilterType.Original.name()));
	}

	/**
	 * The worker clears the filter layer, re-renders the beauty layer from base or source, and
	 * then re-applies any colour adjustment on top of the new beauty result. The old bitmaps are
	 * recycled only after refreshPreview shows the new ones, so the view never draws a recycled
	 * bitmap.
	 */
	private void processBeauty() {
		WFApp.getInstance().showLoadingCancelable(this, "", false);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				final Bitmap oldBeauty = beautyBitmap;
				final Bitmap oldFiltered = filteredBitmap;
				filteredBitmap = null;
				beautyBitmap = beautyJni
						.autoBeautify(
								baseBitmap != null ? baseBitmap : sourceBitmap,
								whitenLevel, blurLevel, acneLevel,
								slimmingLevel, enlargerLevel);
				if (isAdjusted()) {
					filteredBitmap = beautyJni.applyFilter(getWorkingBitmap(),
							lumValue, conValue, satValue, hueValue,
							selectedFilter);
				}
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						WFApp.getInstance().dismissLoading();
						refreshPreview();
						if (oldBeauty != null) {
							oldBeauty.recycle();
						}
						if (oldFiltered != null) {
							oldFiltered.recycle();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Re-renders only the filter layer from the working bitmap and leaves the beauty layer as it
	 * is. The old filter bitmap is recycled after the new preview is shown.
	 */
	private void processAdjustments() {
		WFApp.getInstance().showLoadingCancelable(this, "", false);
		new Thread(new Runnable() {
			@Override
			public final void run() {
				final Bitmap oldFiltered = filteredBitmap;
				filteredBitmap = null;
				if (isAdjusted()) {
					filteredBitmap = beautyJni.applyFilter(getWorkingBitmap(),
							lumValue, conValue, satValue, hueValue,
							selectedFilter);
				}
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						WFApp.getInstance().dismissLoading();
						refreshPreview();
						if (oldFiltered != null) {
							oldFiltered.recycle();
						}
					}
				});
			}
		}).start();
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_edit;
	}

	/**
	 * Binds the views and tabs, covers the screen with a scan overlay and a 45 dp bar cover that
	 * both route clicks to EditScanClickListener, and prepares the processors and preferences. The
	 * load task starts last, after beautyJni, filterEngine, intentExtras and prefs exist.
	 */
	@Override
	protected final void initView(Bundle savedInstanceState) {
		bitmapLoader = new ImageLoader(Bitmap.Config.ARGB_8888);
		zoomImageView = (ZoomImageView) findViewById(R.id.edit_image);
		compareButton = (TextView) findViewById(R.id.edit_compare);
		compareButton.setOnTouchListener(this);
		compareButton.setVisibility(View.GONE);
		bubbleContainer = (LinearLayout) findViewById(R.id.edit_menu_bar);
		bottomPanel = (RelativeLayout) findViewById(R.id.edit_tool_panel);
		resetButton = (TextView) findViewById(R.id.edit_reset_all);
		resetButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.edit_panel_close);
		backButton.setOnClickListener(this);
		toolContainer = (LinearLayout) findViewById(R.id.edit_tool_container);
		// The five progress rings share these three colours.
		int progressColor = getResources().getColor(R.color.edit_progress);
		int trackColor = getResources().getColor(R.color.edit_progress_background);
		int accentColor = getResources().getColor(R.color.edit_progress_accent);
		autoTab = (RelativeLayout) findViewById(R.id.edit_tab_auto);
		autoTab.setOnClickListener(this);
		autoTab.setOnTouchListener(this);
		filterTab = (RelativeLayout) findViewById(R.id.edit_tab_filter);
		filterTab.setOnClickListener(this);
		filterTab.setOnTouchListener(this);
		brightnessTab = (RelativeLayout) findViewById(R.id.edit_tab_adjust);
		brightnessTab.setOnClickListener(this);
		brightnessTab.setOnTouchListener(this);
		whitenTab = (RelativeLayout) findViewById(R.id.edit_tab_whiten);
		whitenTab.setOnClickListener(this);
		whitenTab.setOnTouchListener(this);
		whitenProgress = (CircleProgressBar) findViewById(R.id.edit_progress_whiten);
		whitenProgress.init();
		whitenProgress.setProgressColor(progressColor);
		whitenProgress.setBackgroundColor(trackColor);
		whitenProgress.setAccentColor(accentColor);
		blurTab = (RelativeLayout) findViewById(R.id.edit_tab_blur);
		blurTab.setOnClickListener(this);
		blurTab.setOnTouchListener(this);
		blurProgress = (CircleProgressBar) findViewById(R.id.edit_progress_blur);
		blurProgress.init();
		blurProgress.setProgressColor(progressColor);
		blurProgress.setBackgroundColor(trackColor);
		blurProgress.setAccentColor(accentColor);
		acneTab = (RelativeLayout) findViewById(R.id.edit_tab_acne);
		acneTab.setOnClickListener(this);
		acneTab.setOnTouchListener(this);
		acneProgress = (CircleProgressBar) findViewById(R.id.edit_progress_acne);
		acneProgress.init();
		acneProgress.setProgressColor(progressColor);
		acneProgress.setBackgroundColor(trackColor);
		acneProgress.setAccentColor(accentColor);
		breastTab = (RelativeLayout) findViewById(R.id.edit_tab_breast);
		breastTab.setOnClickListener(this);
		breastTab.setOnTouchListener(this);
		slimmingTab = (RelativeLayout) findViewById(R.id.edit_tab_slimming);
		slimmingTab.setOnClickListener(this);
		slimmingTab.setOnTouchListener(this);
		slimmingProgress = (CircleProgressBar) findViewById(R.id.edit_progress_slimming);
		slimmingProgress.init();
		slimmingProgress.setProgressColor(progressColor);
		slimmingProgress.setBackgroundColor(trackColor);
		slimmingProgress.setAccentColor(accentColor);
		heightenTab = (RelativeLayout) findViewById(R.id.edit_tab_heighten);
		heightenTab.setOnClickListener(this);
		heightenTab.setOnTouchListener(this);
		enlargerTab = (RelativeLayout) findViewById(R.id.edit_tab_enlarger);
		enlargerTab.setOnClickListener(this);
		enlargerTab.setOnTouchListener(this);
		enlargerProgress = (CircleProgressBar) findViewById(R.id.edit_progress_enlarger);
		enlargerProgress.init();
		enlargerProgress.setProgressColor(progressColor);
		enlargerProgress.setBackgroundColor(trackColor);
		enlargerProgress.setAccentColor(accentColor);
		EditScanClickListener scanListener = new EditScanClickListener(this);
		FrameLayout rootLayout = (FrameLayout) findViewById(android.R.id.content);
		scanView = new ScanView(this);
		scanView.setScanSize(DensityUtil.dpToPx(this, 60.0F));
		scanView.setOnClickListener(scanListener);
		// The scan overlay stays until dismissScanView removes it.
		rootLayout.addView(scanView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup contentChild = (ViewGroup) ((ViewGroup) rootLayout
				.getParent()).getChildAt(1);
		View overlay = new View(this);
		overlay.setBackgroundColor(Color.parseColor("#88000000"));
		overlay.setOnClickListener(scanListener);
		contentChild.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 45.0F));
		if (uiStyle.equals("PicBot")) {
			// Gives the scroll listener a starting view before any tab is tapped.
			if (lastClickedView == null) {
				lastClickedView = autoTab;
			}
			menuScroll = (MenuHorizontalScrollView) findViewById(R.id.edit_menu_scroll);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			// scrollToView measures offsets from this centre.
			screenCenter = screenWidth / 2;
			menuScroll.setScrollListener(new EditMenuScrollListener(this));
		}
		beautyJni = new BeautyJni();
		filterEngine = new EffectProcessor();
		intentExtras = getIntent().getExtras();
		// Mode 0 is private preferences. setAutoLevel stores the chosen level here.
		prefs = getSharedPreferences("Edit", 0);
		new Thread(new EditImageLoadTask(this)).start();
	}

	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_filter);
	}

	@Override
	protected final String getPageTitle() {
		return getString(R.string.wf_graph_filter);
	}

	/**
	 * In the alternate style, a custom bar supplies back, save, cancel and done buttons and a
	 * press-and-hold compare button. Its width is set after setCustomView, which gives the view
	 * its layout params.
	 */
	@Override
	protected final void setupActionBar() {
		if (uiStyle.equals("PicBot")) {
			View view = LayoutInflater.from(this).inflate(R.layout.picbot_edit_actionbar, null);
			getActionBar().setCustomView(view);
			view.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
			view.findViewById(R.id.actionbar_back).setOnClickListener(this);
			view.findViewById(R.id.actionbar_save).setOnClickListener(this);
			view.findViewById(R.id.actionbar_cancel).setOnClickListener(this);
			view.findViewById(R.id.actionbar_done).setOnClickListener(this);
			view.findViewById(R.id.actionbar_compare).setOnTouchListener(this);
		} else {
			super.setupActionBar();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent intent) {
		super.onActivityResult(reqCode, resCode, intent);
		// All external tools share one request code, so this branch handles every one of them.
		if (reqCode == requestCode) {
			// Resets the deal type on any result, undoing the 1 set before the enlarger tool
			// opens.
			beautyJni.setDealType(0);
			// -1 is RESULT_OK. Every layer is dropped, except that a layer identical to the
			// returned GraphLib bitmap is not recycled, because that bitmap becomes the new base.
			if (resCode == -1) {
				if (sourceBitmap != null) {
					if (sourceBitmap != GraphLib.getInstance().getBitmap()) {
						sourceBitmap.recycle();
					}
					sourceBitmap = null;
				}
				if (baseBitmap != null) {
					if (baseBitmap != GraphLib.getInstance().getBitmap()) {
						baseBitmap.recycle();
					}
					baseBitmap = null;
				}
				if (beautyBitmap != null) {
					if (beautyBitmap != GraphLib.getInstance().getBitmap()) {
						beautyBitmap.recycle();
					}
					beautyBitmap = null;
				}
				if (filteredBitmap != null) {
					if (filteredBitmap != GraphLib.getInstance().getBitmap()) {
						filteredBitmap.recycle();
					}
					filteredBitmap = null;
				}
				baseBitmap = GraphLib.getInstance().getBitmap();
				// Colour settings carry over onto the new base.
				if (isAdjusted()) {
					filteredBitmap = beautyJni.applyFilter(getWorkingBitmap(),
							lumValue, conValue, satValue, hueValue,
							selectedFilter);
				}
				// The returned bitmap already contains the beauty work, so the levels and rings
				// restart at zero.
				whitenLevel = 0;
				blurLevel = 0;
				slimmingLevel = 0;
				enlargerLevel = 0;
				acneLevel = 0;
				whitenProgress.setProgress(whitenLevel);
				blurProgress.setProgress(blurLevel);
				slimmingProgress.setProgress(slimmingLevel);
				enlargerProgress.setProgress(enlargerLevel);
				acneProgress.setProgress(acneLevel);
				if ((selectedTab == whitenTab || selectedTab == blurTab
						|| selectedTab == slimmingTab
						|| selectedTab == enlargerTab || selectedTab == acneTab)
						&& bottomPanel.getVisibility() == View.VISIBLE) {
					// In the default slider panel, child 0 is a spacer, so the bar sits at index
					// 1.
					View child = toolContainer.getChildAt(1);
					if (child instanceof SeekBar) {
						((SeekBar) child).setProgress(0);
					}
				}
				refreshPreview();
			}
			// Clears the hand-off slot whether or not the tool succeeded. baseBitmap keeps its own
			// reference.
			GraphLib.getInstance().setBitmap(null);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the scan overlay is shown.
		if (exitAllowed) {
			super.onBackPressed();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		// Disabled while the click is handled and re-enabled at the end, to block repeated clicks.
		view.setClickable(false);
		int id = view.getId();
		if (id == R.id.edit_tab_auto || id == R.id.edit_tab_filter
				|| id == R.id.edit_tab_adjust || id == R.id.edit_tab_whiten
				|| id == R.id.edit_tab_blur || id == R.id.edit_tab_slimming
				|| id == R.id.edit_tab_enlarger || id == R.id.edit_tab_acne) {
			selectTab(view);
			lastClickedView = view;
			scrollToView(view);
		} else if (id == R.id.edit_panel_close) {
			hideTabPanel(true);
		} else if (id == R.id.edit_tab_breast) {
			lastClickedView = view;
			scrollToView(view);
			trackEvent(R.string.ga_graph_edit_breast);
			hideTabPanel(true);
			// The manual tools read their input from the GraphLib singleton and reply through
			// onActivityResult with requestCode.
			GraphLib.getInstance().setBitmap(getWorkingBitmap());
			ActivityArgs args = new ActivityArgs();
			Bundle bundle = new Bundle();
			bundle.putInt("type", BeautyView.MODE_BREAST);
			args.setExtras(bundle);
			args.setRequestCode(requestCode);
			openActivity(args, BeautyCommonActivity.class);
		} else if (id == R.id.edit_tab_heighten) {
			lastClickedView = view;
			scrollToView(view);
			trackEvent(R.string.ga_graph_edit_heighten);
			hideTabPanel(true);
			GraphLib.getInstance().setBitmap(getWorkingBitmap());
			openActivityForResult(HeightenActivity.class, requestCode);
		} else if (id == R.id.edit_hand) {
			lastClickedView = view;
			scrollToView(view);
			// The hand icon's tag is the slider tag, which picks the tool mode.
			String tag = view.getTag().toString();
			if (tag.equals("Slimming")) {
				trackEvent(R.string.ga_graph_edit_slimming);
				GraphLib.getInstance().setBitmap(getWorkingBitmap());
				ActivityArgs args = new ActivityArgs();
				Bundle bundle = new Bundle();
				bundle.putInt("type", BeautyView.MODE_SLIMMING);
				args.setExtras(bundle);
				args.setRequestCode(requestCode);
				openActivity(args, BeautyCommonActivity.class);
			} else if (tag.equals("Enlarger")) {
				trackEvent(R.string.ga_graph_edit_enlarger);
				GraphLib.getInstance().setBitmap(getWorkingBitmap());
				beautyJni.setDealType(1);
				ActivityArgs args = new ActivityArgs();
				Bundle bundle = new Bundle();
				bundle.putInt("type", BeautyView.MODE_ENLARGER);
				args.setExtras(bundle);
				args.setRequestCode(requestCode);
				openActivity(args, BeautyCommonActivity.class);
			} else if (tag.equals("Acne")) {
				trackEvent(R.string.ga_graph_edit_acne);
				GraphLib.getInstance().setBitmap(getWorkingBitmap());
				ActivityArgs args = new ActivityArgs();
				Bundle bundle = new Bundle();
				bundle.putInt("type", BeautyView.MODE_ACNE);
				args.setExtras(bundle);
				args.setRequestCode(requestCode);
				openActivity(args, BeautyCommonActivity.class);
			}
		} else if (id == R.id.edit_reset_all) {
			// Acts only while the brightness panel is open, because setSeekBarProgress assumes
			// that panel's rows.
			if (selectedTab == brightnessTab) {
				lumValue = 127;
				setSeekBarProgress(0, lumValue);
				conValue = 127;
				setSeekBarProgress(1, conValue);
				satValue = 127;
				setSeekBarProgress(2, satValue);
				hueValue = 127;
				setSeekBarProgress(3, hueValue);
				processAdjustments();
			}
		} else if (id == R.id.edit_reset_adjust) {
			// Setting progress from code does not call onStopTrackingTouch, so the value field is
			// set directly and processing is started here.
			String tag = view.getTag().toString();
			if (tag.equals("Lum")) {
				lumValue = 127;
				setSeekBarProgress(0, lumValue);
			} else if (tag.equals("Con")) {
				conValue = 127;
				setSeekBarProgress(1, conValue);
			} else if (tag.equals("Sat")) {
				satValue = 127;
				setSeekBarProgress(2, satValue);
			} else if (tag.equals("Hue")) {
				hueValue = 127;
				setSeekBarProgress(3, hueValue);
			}
			processAdjustments();
		} else if (id == R.id.edit_auto_level) {
			int index = -1;
			try {
				// Reads the Integer tag set in selectTab. If parsing fails, the index stays -1.
				index = Integer.valueOf(view.getTag().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Re-selecting the current level skips the preference write and the reprocessing.
			if (index != autoLevelIndex) {
				setAutoLevel(index);
				processBeauty();
			}
		} else if (id == R.id.actionbar_save || id == R.id.actionbar_done) {
			saveImage();
		} else if (id == R.id.actionbar_back || id == R.id.actionbar_cancel) {
			finish();
		} else if (view.getTag().equals("Whiten")) {
			SeekBar bar = (SeekBar) toolContainer.findViewWithTag("Whiten");
			bar.setProgress(0);
			whitenLevel = bar.getProgress();
			whitenProgress.setProgress(whitenLevel);
			processBeauty();
		} else if (view.getTag().equals("Blur")) {
			SeekBar bar = (SeekBar) toolContainer.findViewWithTag("Blur");
			bar.setProgress(0);
			blurLevel = bar.getProgress();
			blurProgress.setProgress(blurLevel);
			processBeauty();
		}
		view.setClickable(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean onCreateOptionsMenu;
		// The alternate style relies on the custom action bar for saving, so it inflates no menu.
		if (uiStyle.equals("PicBot")) {
			onCreateOptionsMenu = super.onCreateOptionsMenu(menu);
		} else {
			getMenuInflater().inflate(R.menu.edit, menu);
			onCreateOptionsMenu = super.onCreateOptionsMenu(menu);
		}
		return onCreateOptionsMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_save) {
			saveImage();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the tab's progress ring follows the drag. Processing waits for onStopTrackingTouch, so
	 * it runs once per drag. Colour bars leave the rings alone.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		String tag = bar.getTag().toString();
		if (tag.equals("Whiten")) {
			whitenProgress.setProgress(bar.getProgress());
		} else if (tag.equals("Blur")) {
			blurProgress.setProgress(bar.getProgress());
		} else if (tag.equals("Slimming")) {
			slimmingProgress.setProgress(bar.getProgress());
		} else if (tag.equals("Enlarger")) {
			enlargerProgress.setProgress(bar.getProgress());
		} else if (tag.equals("Acne")) {
			acneProgress.setProgress(bar.getProgress());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	/**
	 * Colour bars reprocess only the filter layer. Beauty bars re-render the beauty layer, which
	 * also re-applies the filter.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		String tag = bar.getTag().toString();
		if (tag.equals("Lum")) {
			lumValue = bar.getProgress();
			processAdjustments();
		} else if (tag.equals("Con")) {
			conValue = bar.getProgress();
			processAdjustments();
		} else if (tag.equals("Sat")) {
			satValue = bar.getProgress();
			processAdjustments();
		} else if (tag.equals("Hue")) {
			hueValue = bar.getProgress();
			processAdjustments();
		} else if (tag.equals("Whiten")) {
			whitenLevel = bar.getProgress();
			whitenProgress.setProgress(whitenLevel);
			processBeauty();
		} else if (tag.equals("Blur")) {
			blurLevel = bar.getProgress();
			processBeauty();
		} else if (tag.equals("Slimming")) {
			slimmingLevel = bar.getProgress();
			processBeauty();
		} else if (tag.equals("Enlarger")) {
			enlargerLevel = bar.getProgress();
			processBeauty();
		} else if (tag.equals("Acne")) {
			acneLevel = bar.getProgress();
			processBeauty();
		}
	}

	/**
	 * Both compare buttons show the original while pressed and go back to the edited layer on
	 * release or cancel, consuming the touch. Tab views get a pressed highlight unless already
	 * selected, and return false so onClick still fires.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;
		if (view.getId() == R.id.actionbar_compare) {
			// ACTION_UP and ACTION_CANCEL end the compare view.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Uses the live source or a fresh copy from disk, which release frees.
				Bitmap bitmap = getPreviewBitmap();
				zoomImageView.showOriginal(bitmap);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				releasePreview();
				zoomImageView.showOriginal(null);
				refreshPreview();
			}
		} else if (view.getId() == R.id.edit_compare) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Bitmap bitmap = getPreviewBitmap();
				zoomImageView.showOriginal(bitmap);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				releasePreview();
				zoomImageView.showOriginal(null);
				refreshPreview();
			}
		} else {
			if (view != selectedTab) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setTabActive(view, true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					setTabActive(view, false);
				}
			}
			// Not consumed, so the tab's click listener still receives the tap.
			handled = false;
		}
		return handled;
	}
}
