/*
 * Lets the user pick a dock model from a horizontal pager of dock images and confirm the choice.
 * The keys are read from DockManager in catalogue order, and that one list drives three views: the
 * pager pages, the dot view and a row of thumbnail indicators. Changing the page updates the dots
 * and the indicator selection and scrolls the row to the selected item. Tapping a dot or an
 * indicator moves the pager. The row is rebuilt by a layout listener whenever the scroll view's
 * width changes, since item sizes come from that width. Confirming moves the key to the front of
 * the saved models and launches the dock, so the next visit opens on that dock.
 */
package com.galnovio.wonderfiedock.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.adapter.BasePagerAdapter;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.view.DotView;
import com.galnovio.wonderfiedock.R;
import com.galnovio.wonderfiedock.dock.DockItem;
import com.galnovio.wonderfiedock.dock.DockManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DockSwitchActivity extends BaseActivity {

	ViewPager pager;
	HorizontalScrollView scrollView;
	
	/**
	 * Pager position, dot index and indicator child index all map to the same index in this list.
	 */
	private List<String> dockNames;
	private LinearLayout indicatorLayout;	
	private DotView dotView;
	
	/**
	 * Created only when the scroll view exists, which is also the only case where indicatorLayout
	 * can be non-null.
	 */
	private Handler scrollHandler;
	
	private Drawable placeholderDrawable;
	
	public DockSwitchActivity() {
		dockNames = new ArrayList<String>();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dock_switch;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Cleared first so a repeated initView does not append the keys twice.
		dockNames.clear();
		for (Map.Entry<String, DockItem> dock: DockManager.getInstance().getDocks().entrySet()) {
			dockNames.add(dock.getKey());
		}
		
		this.placeholderDrawable = new ColorDrawable(Color.parseColor("#e7e7e7"));
		
		this.pager = (ViewPager) this.findViewById(R.id.view_pager);
		this.pager.setAdapter(new DockPagerAdapter(DockSwitchActivity.this));
		
		this.dotView = (DotView) findViewById(R.id.dot_view);
		if (this.dotView != null) {
			this.dotView.setDotResource(R.drawable.wf_dock_switch_dot);
			this.dotView.setDotCount(dockNames.size());
		}
		
		// Keeps the dots and the indicator row in step with the pager however the page changes, by
		// swipe, dot or indicator tap.
		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (dotView != null) {
					dotView.setCurrentDot(position);
				}
				
				scrollToSelected();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		if (this.dotView != null) {
			// The dot view reports a chosen dot through this callback, and the pager then animates
			// to that page.
			this.dotView.selectCallback = new ActionCallback() {
				@Override
				public void onAction(Message msg) {
					DockSwitchActivity.this.pager.setCurrentItem(dotView.getCurrentDot(), true);
				}
			};
		}
		
		this.scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		if (this.scrollView != null) {
			this.indicatorLayout = (LinearLayout) scrollView.findViewById(R.id.indicator_layout);
			this.scrollHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						scrollView.smoothScrollTo(msg.arg1, 0);
					}
				}
			};
		}

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guards against an empty catalogue, where the current item has no key to look up.
				if (dockNames.isEmpty()) {
					return;
				}
				String key = dockNames.get(pager.getCurrentItem());
				DockItem dock = DockManager.getInstance().getDock(key);
				
				// Recorded before launching, so the choice is saved even when launchDock opens
				// nothing.
				DockManager.getInstance().moveToFront(key);
				
				Analytics.getInstance().trackResourceEvent(R.string.ga_dock_category_select, R.string.ga_dock_action_click, dock.getLabel());
				
				DockManager.getInstance().launchDock(DockSwitchActivity.this, dock);
			}
		});
		
		// Opens on the most recently confirmed dock: the first saved key still in the catalogue.
		// With none, the pager stays on page 0.
		List<String> myModels = DockManager.getInstance().getMyModels();
		for (String key: myModels) {
			int index = dockNames.indexOf(key);
			if (index >= 0) {
				pager.setCurrentItem(index, false);
				break;
			}
		}
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.wf_dock_select_model);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Added on resume and removed on stop, so the row is only rebuilt while the screen is in
		// use.
		if (this.scrollView != null) {
			this.scrollView.addOnLayoutChangeListener(layoutListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (this.scrollView != null) {
			this.scrollView.removeOnLayoutChangeListener(layoutListener);
		}
	}
	
	private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		private int lastWidth;
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			int width = DockSwitchActivity.this.scrollView.getWidth();
			// Rebuilds only on a real, non-zero width change, so ordinary relayouts, including
			// those caused by adding the items below, do not rebuild the row again.
			if (width > 0 && this.lastWidth != width) {
				this.lastWidth = width;
				
				if (DockSwitchActivity.this.indicatorLayout != null) {
					DockSwitchActivity.this.indicatorLayout.removeAllViews();
					
					int len = DockSwitchActivity.this.dockNames.size();
					
					int side = DensityUtil.dpToPx(DockSwitchActivity.this, 24.0f);
					int space = DensityUtil.dpToPx(DockSwitchActivity.this, 16.0f);
					// Sizes items so three fit across with side and gap margins, at a 348:455
					// aspect. For example, at a width of 1080 with side 72 and space 48, itemWidth
					// is (1080-144-96)/3 = 280 and itemHeight is 280*455/348 = 366.
					int itemWidth = (DockSwitchActivity.this.scrollView.getWidth() - side * 2 - space * 2) / 3;
					int itemHeight = itemWidth * 455 / 348;
					int allWidth = itemWidth * len + (len-1) * space + side * 2;
					int paddingLeft = DockSwitchActivity.this.scrollView.getWidth() - allWidth;
					// When the items are narrower than the view, the spare width is split between
					// both ends to centre the row. Two 280-px items total 752, so side becomes 72
					// + 328/2 = 236.
					if (paddingLeft > 0) {
						side += paddingLeft / 2;
					}
					
					for (int index = 0; index < len; index++) {
						DockItem dock = DockManager.getInstance().getDock(DockSwitchActivity.this.dockNames.get(index));
						
						View item = LayoutInflater.from(DockSwitchActivity.this).inflate(R.layout.dock_switch_indicator_item, DockSwitchActivity.this.indicatorLayout, false);
						
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
						lp.width = itemWidth;
						// The first item gets the side margin on its left and the last gets it on
						// its right, and the gaps go before every other item. A lone item gets
						// only the left side margin.
						if (index == 0) {
							lp.leftMargin = side;
						} else if (index == len-1) {
							lp.leftMargin = space;
							lp.rightMargin = side;
						} else {
							lp.leftMargin = space;
						}
						
						ImageView img = (ImageView) item.findViewById(R.id.indicator_icon);
						if (img != null) {
							int resId = WFApp.getInstance().getResourceId("drawable", dock.getIcon());
							if (resId > 0) {
								img.setImageResource(resId);
							} else {
								img.setImageDrawable(placeholderDrawable);
							}
							img.getLayoutParams().width = itemWidth;
							img.getLayoutParams().height = itemHeight;
						}
						View frame = item.findViewById(R.id.indicator_frame);
						if (frame != null) {
							frame.getLayoutParams().width = itemWidth;
						}
						
						TextView txt = (TextView) item.findViewById(R.id.indicator_label);
						if (txt != null) {
							String label = WFApp.getInstance().getStringOrDefault(dock.getName());
							
							if (!TextUtils.isEmpty(label)) {
								txt.setVisibility(View.VISIBLE);
								txt.setText(label);
							} else {
								txt.setVisibility(View.GONE);
							}
						}
						
						// A copy of the loop index is needed because the click listener can only
						// capture final locals.
						final int position = index;
						item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pager.setCurrentItem(position);
							}
						});
						
						indicatorLayout.addView(item);
					}
					
					scrollToSelected();
				}
			}
		}
	};
	
	private void scrollToSelected() {
		if (this.indicatorLayout != null) {
			int count = this.indicatorLayout.getChildCount();
			for (int index = 0; index < count; index++) {
				this.indicatorLayout.getChildAt(index).setSelected(index == this.pager.getCurrentItem());
			}
			
			if (this.indicatorLayout != null) {
				// Measured with unspecified constraints so the result is the row's full content
				// width, not the visible width.
				this.indicatorLayout.measure(0, 0);
				int allWidth = this.indicatorLayout.getMeasuredWidth();
				if (allWidth > this.scrollView.getWidth()) {
					int count2 = this.indicatorLayout.getChildCount();
					int width = 0;
					for (int i = 0; i < count2; i++) {
						View child = this.indicatorLayout.getChildAt(i);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
						// width runs to the right edge of the current child including its margins,
						// and centerX is the child's midpoint.
						int centerX = width + lp.leftMargin + child.getMeasuredWidth()/2;
						width = width + lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
						if (child.isSelected()) {
							// 选中项未超出可见宽度时，滚动值不大于0，即滚回起点
							int scrollX = width - this.scrollView.getWidth();
							if (scrollX > 0) {
								scrollX = centerX - this.scrollView.getWidth()/2;
							}
							
							// The scroll is posted through the handler instead of run directly, so
							// it takes effect on a later pass of the main thread's message loop.
							Message msg = Message.obtain(this.scrollHandler);
							msg.what = 0;
							msg.arg1 = scrollX;
							this.scrollHandler.sendMessageDelayed(msg, 1L);
							break;
						}
					}
				}
			}
		}
	}
	
	private final class DockPagerAdapter extends BasePagerAdapter {

		private Context ctx;
		
		private DockPagerAdapter(Context context) {
			ctx = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The pager's page count comes from dockNames, so the position always indexes a valid
			// key.
			String key = DockSwitchActivity.this.dockNames.get(position);
			DockItem dock = DockManager.getInstance().getDock(key);
			
			DockItemHolder holder;
			// A recycled view reuses its holder from the tag and skips inflation, and only the
			// icon is rebound.
			if (convertView == null) {
				holder = new DockItemHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.dock_switch_pager_item, parent, false);
				holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (DockItemHolder) convertView.getTag();
			}
			
			if (holder.icon != null) {
				int resId = WFApp.getInstance().getResourceId("drawable", dock.getIcon());
				if (resId > 0) {
					holder.icon.setImageResource(resId);
				} else {
					holder.icon.setImageDrawable(placeholderDrawable);
				}
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			return DockSwitchActivity.this.dockNames.size();
		}

	}
	
	private static final class DockItemHolder {
		ImageView icon;
	}
}
