/*
 * Collects photo paths for a free-combination magazine. Photos come from a PhotoGalleryUi
 * fragment, and an optional default path arrives in the intent. Each bitmap the fragment delivers
 * becomes a 65 dp thumbnail in a horizontal strip, and its path is appended to selectedPaths.
 * Tapping a thumbnail removes it from the strip and removes its path. selectedCount and
 * selectedPaths change together and are capped at maxCount. access$1100 needs at least two picks.
 * It then opens FreeCombMagMainActivity with the paths and closes an earlier activity through
 * ActivityTracker.
 */
package com.galnovio.wonderfie.book.gui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.b.a.ImageSize;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.photo.gui.PhotoGalleryUi;
import com.galnovio.wonderfie.source.mag.MagazineTemplateActivity;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.List;

public class FreeCombMagSelectImageActivity extends BaseActivity {
	
	private PhotoGalleryUi photoFragment;
	private TextView selectedCountText;
	private Button confirmButton;
	private HorizontalScrollView thumbnailScroll;
	LinearLayout thumbnailContainer;
	
	List<String> selectedPaths;
	/**
	 * Kept equal to the size of selectedPaths, because addThumbnail and the removal click change
	 * both together.
	 */
	int selectedCount = 0;
	private int maxCount = 50;
	
	private Handler handler = new Handler();
	
	private PhotoGalleryUi.BitmapListener photoListener = new PhotoGalleryUi.BitmapListener() {
		@Override
		public final void onBitmapReady(Bitmap bitmap, String s) {
			addThumbnail(bitmap, s);
		}
	};
	
	private void addThumbnail(Bitmap thumbnail, final String path) {
		// Once 50 photos are picked, further picks only show a toast and are not recorded.
		if (selectedCount == maxCount) {
			Toast.makeText(
					FreeCombMagSelectImageActivity.this, 
					getString(R.string.wf_book_make_pick_max, maxCount), 
					Toast.LENGTH_SHORT).show();
			return;
		}
		selectedCount++;
		updateSelectedCount();
		// The same path can be added twice. Removal calls List.remove(Object), which drops only
		// the first matching entry.
		selectedPaths.add(path);
		
		LayoutInflater inflater = LayoutInflater.from(FreeCombMagSelectImageActivity.this);
		final View itemView = inflater.inflate(R.layout.free_comb_mag_selected_item, null);
		itemView.setTag(path);
		// Thumbnails are laid out as 65 dp squares, the same size initView decodes the default
		// image at.
		thumbnailContainer.addView(itemView, DensityUtil.dpToPx(FreeCombMagSelectImageActivity.this, 65.0f), DensityUtil.dpToPx(FreeCombMagSelectImageActivity.this, 65.0f));
		
		// The scroll is posted so it runs after the new child is measured, which brings the newest
		// thumbnail into view at the end of the strip.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				thumbnailScroll.scrollTo(thumbnailContainer.getWidth(), 0);
			}
		});
		
		ImageView imageView = (ImageView) itemView.findViewById(R.id.thumbnail_image);
		imageView.setImageBitmap(thumbnail);
		
		ImageView deleteButton = (ImageView) itemView.findViewById(R.id.selected_mark);
		deleteButton.setVisibility(View.VISIBLE);
		// The whole item view handles the tap. The visible mark is only an indicator.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				selectedCount--;
				updateSelectedCount();
				thumbnailContainer.removeView(itemView);
				selectedPaths.remove(path);
			}
		});
	}
	
	// 確認選擇：至少兩張後進入自由組合雜誌編輯
	static void access$1100(FreeCombMagSelectImageActivity activity) {
		// With 0 or 1 selected photos, only a toast is shown.
		if (activity.selectedCount < 2) {
			Toast.makeText(activity, R.string.wf_book_make_atleast, Toast.LENGTH_SHORT).show();
		}
		else {
			// The incoming extras are reused, so any keys from the caller, such as actForClose,
			// are passed on along with the paths.
			Bundle extras = activity.getIntent().getExtras();
			if (extras == null) {
				extras = new Bundle();
			}
			// The cast holds because initView creates selectedPaths as an ArrayList.
			extras.putStringArrayList("selectedPaths", (ArrayList<String>) activity.selectedPaths);
			ActivityArgs args = new ActivityArgs();
			args.setExtras(extras);
			activity.openActivity(args, FreeCombMagMainActivity.class);
			// If the caller named an activity under "actForClose", that one is finished. Otherwise
			// MagazineTemplateActivity is finished by class.
			if (extras.containsKey("actForClose")) {
				ActivityTracker.getInstance();
				ActivityTracker.finishByName(extras.getString("actForClose"));
			}
			else {
				ActivityTracker.getInstance();
				ActivityTracker.finishByClass(MagazineTemplateActivity.class);
			}
		}
	}
	
	final void updateSelectedCount() {
		selectedCountText.setText(getString(R.string.wf_basic_selected, selectedCount));
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.free_comb_mag_select_image;
	}
	
	@Override
	protected final void initView(Bundle savedInstanceState) {
		// The fragment is created only on a fresh start. After recreation, the existing one is
		// looked up by its tag rather than added again.
		if (savedInstanceState == null) {
			photoFragment = new PhotoGalleryUi();
			photoFragment.setHasVideo(false);
			getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, photoFragment, "freecombmagselectimage").commit();
		}
		else {
			photoFragment = (PhotoGalleryUi) getSupportFragmentManager().findFragmentByTag("freecombmagselectimage");
		}
		
		Bundle data = getIntent().getExtras();
		String defaultPath = "";
		if (data != null) {
			// When an extras Bundle exists but has no "defPath", defaultPath becomes null, which
			// TextUtils.isEmpty also treats as empty.
			defaultPath = data.getString("defPath");
		}
		
		LinearLayout topLayout = (LinearLayout) findViewById(R.id.top_layout);
		selectedPaths = new ArrayList<String>();
		selectedCountText = (TextView) findViewById(R.id.selected_count_text);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		thumbnailScroll = (HorizontalScrollView) findViewById(R.id.thumbnail_scroll);
		thumbnailContainer = (LinearLayout) findViewById(R.id.thumbnail_container);
		
		updateSelectedCount();
		
		confirmButton.setOnClickListener(new FreeCombMagSelectImageActivity$1(this));
		
		photoFragment.setListener(photoListener);
		photoFragment.setLayoutListeners(
				new FreeCombMagSelectImageActivity$2(this, topLayout),
				new FreeCombMagSelectImageActivity$3(this, topLayout));
		photoFragment.setCallback(new FreeCombMagSelectImageActivity$4(this));
		
		// A default photo is decoded at 65 dp square and added as the first thumbnail. A decode
		// failure is printed and that photo is skipped.
		if (!TextUtils.isEmpty(defaultPath)) {
			try {
				int size = DensityUtil.dpToPx(FreeCombMagSelectImageActivity.this, 65.0f);
				ImageLoader imageLoader = new ImageLoader();
				Bitmap thumbnail = imageLoader.loadBitmap(defaultPath, new ImageSize(size, size));
				addThumbnail(thumbnail, defaultPath);
			}
			catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_photo_select);
	}
	
	@Override
	protected final String getPageTitle() {
		return super.getPageTitle();
	}
	
	@Override
	public void onBackPressed() {
		// Back first steps back inside the gallery fragment, and leaves the page only when the
		// fragment cannot go back.
		if (photoFragment != null && photoFragment.canGoBack()) {
			photoFragment.goBack();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// References are released only when the activity is really finishing, not when it is
		// destroyed for recreation.
		if (isFinishing()) {
			photoFragment = null;
			confirmButton = null;
			thumbnailScroll = null;
			thumbnailContainer = null;
			selectedPaths = null;
			
			handler = null;
			
			photoListener = null;
		}
	}
	
}
