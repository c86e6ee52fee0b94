/*
 * Supplies the curl page view with one bitmap per page, where each page is a string in a JSON
 * array, usually an image URL. drawPage asks renderPage for a page-sized bitmap filled with the
 * background colour, then loads the page image through the ImageManager at that size and uses a
 * bundled loading image when it gets none back. For URL pages it also asks the manager to cache
 * the previous and next page. The image is scaled to fit a rectangle inset by 3 dp, keeping its
 * aspect ratio, centred, and drawn onto the bitmap. The two callbacks set through the setters are
 * passed to every later loadBitmap call.
 */
package com.galnovio.wonderfie.view.bookview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.URLUtil;

import com.c.a.b.a.e;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.view.curl.CurlPage;
import com.galnovio.wonderfie.view.curl.CurlView;
import com.galnovio.wonderfiebasic.R;

import org.json.JSONArray;
import org.json.JSONException;

// 为翻页视图提供书本的每一页，将页面图片绘制在页面上
public final class BookPageProvider implements CurlView.PageProvider {

	/**
	 * Fills the parts of each page bitmap that the fitted image leaves uncovered: the inset border
	 * and the letterbox bars.
	 */
	private int backgroundColor = Color.BLACK;

	private Context context;

	// WonderfieBook的内容,一个JSONArray
	private JSONArray pages;

	// 调用ImageLoader的loadBitmap时，加载完成的回调
	private ActionCallback loadCallback;

	private ImageManager imageLoader;

	private ActionCallback placeholderCallback;

	////////////////////////////////////////////////////////////////////////////
	// public members
	////////////////////////////////////////////////////////////////////////////

	public BookPageProvider(Context context, JSONArray contents,
			ImageManager imageLoader) {
		this.context = context;
		this.pages = contents;
		this.imageLoader = imageLoader;
	}

	@Override
	public final int getPageCount() {
		// With no content array the view sees zero pages, so renderPage is never asked to index a
		// missing array.
		if (pages != null) {
			return pages.length();
		}
		return 0;
	}

	/**
	 * Only stored here and forwarded on each later loadBitmap call, so it must be set before pages
	 * are drawn for it to take effect.
	 */
	public final void setLoadCallback(ActionCallback callback) {
		this.loadCallback = callback;
	}

	////////////////////////////////////////////////////////////////////////////
	// public members - implements interface
	////////////////////////////////////////////////////////////////////////////

	@Override
	public final void drawPage(CurlPage page, int width, int height, int pageIndex) {
		page.setBitmap(renderPage(width, height, pageIndex));
		page.setColor(Color.argb(0x7f, 0xff, 0xff, 0xff));
	}

	////////////////////////////////////////////////////////////////////////////
	// private members
	////////////////////////////////////////////////////////////////////////////

	private Bitmap renderPage(int width, int height, int pageIndex) {
		// A fresh bitmap per call that always comes back, even when the JSON lookup fails, in
		// which case it holds only the background colour.
		Bitmap bitmapTmp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmapTmp.eraseColor(backgroundColor);

		try {
			String url = pages.get(pageIndex).toString();

			// Prepare bitmap for drawing
			Canvas canvas = new Canvas(bitmapTmp);
			// 一个尺寸类实例
			e targetSize = new e(
					width, height);

			// 参数1：URL of Page, 参数4：调用ImageLoader的loadBitmap时，加载完成的回调
			Bitmap bitmap = imageLoader.loadBitmap(url, targetSize,
					placeholderCallback, loadCallback);
			// 如果返回的bitmap是空的，直接使用等待的占位图片
			if (bitmap == null) {
				// Used when loadBitmap returns null, so the page shows a loading image instead of
				// staying blank.
				bitmap = imageLoader.loadResourceBitmap(
						R.drawable.book_loading, targetSize);
			}

			// 如果是URL，提前把下一张和上一张都缓存一下
			if (URLUtil.isValidUrl(url)) {	
				// Prefetching is bounded to the array: the next page is skipped on the last page
				// and the previous page on the first, so pages.get never goes out of range here.
				if (pageIndex + 1 != this.getPageCount()) {
					String nextUrl = pages.get(pageIndex + 1).toString();
					imageLoader.cacheImage(nextUrl);
				}
				if (pageIndex - 1 != -1) {
					String previousUrl = pages.get(pageIndex - 1).toString();
					imageLoader.cacheImage(previousUrl);
				}
			}
			
			// draw image with stroke effect
			Drawable bd = new BitmapDrawable(bitmap);
			int strokeSize = DensityUtil.dpToPx(context, 3.0f);		// stroke size

			// 在页面周围多出三个dp的底
			Rect rect = new Rect(strokeSize, strokeSize, width - strokeSize,
					height - strokeSize);
			int boundsWidth = rect.width() + 0;
			// Fits the image to the rect's width, then to its height if too tall, truncating
			// integer division. For a 600×800 page with a 9 px stroke, the rect is 582×782. A
			// 1000×500 image gives a drawHeight of 500*582/1000 = 291, which fits, so boundsWidth
			// stays 582. A 500×1000 image gives a drawHeight of 1164, which exceeds 782, so
			// drawHeight becomes 782 and the width becomes 391.
			int drawHeight = bd.getIntrinsicHeight() * boundsWidth
					/ bd.getIntrinsicWidth();
			if (drawHeight > rect.height() + 0) {
				drawHeight = rect.height() + 0;
				boundsWidth = bd.getIntrinsicWidth() * drawHeight
						/ bd.getIntrinsicHeight();
			}

			// Centres the fitted size inside the inset rect. In the 582×291 case the top moves
			// down by (782-291)/2 = 245, from 9 to 254, and the bottom becomes 545.
			rect.left += (rect.width() - boundsWidth) / 2 + 0;
			rect.right = rect.left + boundsWidth + 0 + 0;
			rect.top += (rect.height() - drawHeight) / 2 + 0;
			rect.bottom = rect.top + drawHeight + 0 + 0;

			bd.setBounds(rect);

			bd.draw(canvas);

		} catch (JSONException e) {
			// Only pages.get throws this, so a bad index or entry leaves the page drawn as plain
			// background.
			e.printStackTrace();
		}

		return bitmapTmp;
	}

	public final void setPlaceholderCallback(ActionCallback callback) {
		this.placeholderCallback = callback;
	}
}
