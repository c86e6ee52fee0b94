/*
 * A drawer listener for FreeCombMagMainActivity that reacts only to the drawer view tagged "LEFT".
 * When the drawer opens, pending main-content changes are copied into the left menu. When it
 * closes, menu changes are saved back into the main content and the menu is reset. While the
 * drawer slides, the drawer is scaled and faded, and the main content is shifted and shrunk around
 * its left edge.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.b.a.ViewHelper;
import com.b.a.a.AnimatorProxy;

final class FreeCombMagMainActivity$5
				implements DrawerLayout.DrawerListener {
	
	final FreeCombMagMainActivity activity;
			
	FreeCombMagMainActivity$5(FreeCombMagMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed(View view) {
		// On close, the menu is saved and its Bundle pushed into the main content only if it
		// changed. The menu is reset either way.
		if (view.getTag().equals("LEFT")) {
			if (activity.mainContent != null && activity.leftMenu != null) {
				if (activity.leftMenu.isChanged()) {
					activity.leftMenu.saveChanges();
					Bundle data = activity.leftMenu.getData();
					activity.mainContent.setData(data);
				}
				activity.leftMenu.reset();
			}
		}
	}
	
	@Override
	public final void onDrawerOpened(View view) {
		if (view.getTag().equals("LEFT")) {
			// On open, data flows the other way: saved content changes are loaded into the menu.
			if (activity.mainContent != null && activity.leftMenu != null && activity.mainContent.isChanged()) {
				activity.mainContent.saveChanges();
				activity.leftMenu.setData(activity.mainContent.getData());
			}
		}
	}
	
	@Override
	public final void onDrawerSlide(View view, float offset) {
		View contentView = activity.drawerLayout.getChildAt(0);
		
		// scale runs from 1 when the drawer is closed to 0 when it is fully open, so contentRatio
		// runs from 1.0 down to 0.8. At offset 0.5, scale is 0.5 and the content is drawn at 0.9.
		float scale = 1f - offset;
		float contentRatio = 0.8f + 0.2f * scale;
		
		if (view.getTag().equals("LEFT")) {
			// The drawer grows from 0.7 to 1.0 scale and fades in from 0.6 to 1.0 alpha. At offset
			// 0.5 this gives a scale of 0.85 and an alpha of 0.8.
			float right = 1f - 0.3f * scale;
			ViewHelper.setScaleX(view, right);
			ViewHelper.setScaleY(view, right);
			
			float left = 0.6f + 0.4f * (1f - scale);
			// When AnimatorProxy.NEEDS_PROXY is set, each property goes through the proxy wrapper
			// instead of the View's own setters.
			if (AnimatorProxy.NEEDS_PROXY) {
				AnimatorProxy.wrap(view).setAlpha(left);
			}
			else {
				view.setAlpha(left);
			}
			
			// The content shifts right by the open fraction times the drawer width. For example, a
			// 600 px drawer at offset 0.5 moves the content by 300 px.
			float translationX = (1f - scale) * view.getMeasuredWidth();
			if (AnimatorProxy.NEEDS_PROXY) {
				AnimatorProxy.wrap(contentView).setTranslationX(translationX);
			}
			else {
				contentView.setTranslationX(translationX);
			}
			
			// 水平軸心設在左邊緣
			if (AnimatorProxy.NEEDS_PROXY) {
				AnimatorProxy.wrap(contentView).a();
			}
			else {
				contentView.setPivotX(0.0f);
			}
			
			// The height is halved in integer arithmetic before the float assignment, so an odd
			// height loses half a pixel.
			float pivotY = contentView.getMeasuredHeight() / 2;
			if (AnimatorProxy.NEEDS_PROXY) {
				AnimatorProxy.wrap(contentView).setPivotY(pivotY);
			}
			else {
				contentView.setPivotY(pivotY);
			}
			
			contentView.invalidate();
			ViewHelper.setScaleX(contentView, contentRatio);
			ViewHelper.setScaleY(contentView, contentRatio);
		}
	}
	
	@Override
	public final void onDrawerStateChanged(int state) {
	}
		
}
