/*
 * Dispatches clicks on the activity's buttons by view id, closing popups first on every click. The
 * first five ids act directly. Any other id first clears the overlay container, hides the menu
 * buttons and stops tracking and gesture tracking, then runs its own branch, so even an id that
 * matches no branch still gets this reset.
 */
package com.torrodor.integration;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.camare.GestureTrackController;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.ScreenUtils;

final class Main$50 implements View.OnClickListener {
    final Main main;

    Main$50(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        this.main.closePopups();
        int id;
        if((id = view.getId()) == R.c.aY) {
            Main.access$2600(this.main);
            Analytics.getInstance();
            // Camera id 1 is logged as true, the same front-camera test the face-tracking listener
            // uses.
            Analytics.logCapture(this.main.connectionManager.getDeviceName(), this.main.cameraView.getCameraId() == 1);
        } else if(id == R.c.aw) {
            Main.access$15900(this.main);
        } else if(id == R.c.aL) {
            Main.access$16000(this.main);
        } else if(id == R.c.dG) {
            // Both of these ids lead to access$16000.
            Main.access$16000(this.main);
        } else if(id == R.c.an) {
            Main.access$22100(this.main, 10);
            Analytics.getInstance();
            Analytics.logSelfTimer(this.main.connectionManager.getDeviceName(), this.main.cameraView.getCameraId() == 1);
        } else {
            this.main.overlayContainer.removeAllViews();
            this.main.hideMenuButtons();
            this.main.stopTrackingViews();
            GestureTrackController.getInstance().stop();
            if(id == R.c.am) {
                Main.access$2400(this.main);
                // The selection is read after access$2400 has run. When the button is selected,
                // the objectTrackingMode last stored by the capture listener is passed to
                // access$11300, and the same state is logged.
                if(this.main.faceTrackMenuButton.isSelected()) {
                    Main.access$11300(this.main, this.main.objectTrackingMode);
                }

                Analytics.getInstance();
                Analytics.logFaceTracking(this.main.connectionManager.getDeviceName(), this.main.faceTrackMenuButton.isSelected());
            } else if(id == R.c.aA) {
                Main.access$16200(this.main);
            } else if(id == R.c.bb) {
                Main.access$16300(this.main);
            } else if(id == R.c.aq) {
                Main.access$5900(this.main);
            } else if(id == R.c.aO) {
                Main.access$16400(this.main);
            } else if(id == R.c.dE) {
                Main.access$16500(this.main);
                this.main.gestureOverlayManager.hide();
            } else if(id == R.c.ai) {
                Main activity = this.main;
                // All four values come from the OtherApp section of the config store. When the
                // package value is empty, the click does nothing beyond the shared reset.
                String appPackage = ConfigStore.getInstance().getValue("OtherApp", "AppPackage");
                String appUrl = ConfigStore.getInstance().getValue("OtherApp", "AppUrl");
                String appScheme = ConfigStore.getInstance().getValue("OtherApp", "AppScheme");
                String activityName = ConfigStore.getInstance().getValue("OtherApp", "Activity");
                if(!TextUtils.isEmpty(appPackage)) {
                    Intent intent = new Intent();
                    // If the package is installed, a VIEW intent opens the scheme URI when one is
                    // set; otherwise the intent targets the configured activity in that package.
                    // If the package is not installed, a VIEW intent opens appUrl.
                    if(ScreenUtils.isAppInstalled(activity, appPackage)) {
                        if(!TextUtils.isEmpty(appScheme)) {
                            Uri schemeUri = Uri.parse(appScheme);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(schemeUri);
                        } else {
                            intent.setPackage(appPackage);
                            intent.setClassName(appPackage, activityName);
                        }
                    } else {
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(appUrl));
                    }

                    // startActivity throws when no activity can handle the intent. Catching the
                    // exception keeps the click from ending the activity.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(id == R.c.aK) {
                RemoteConfig.getInstance();
                // While this remote flag is off, the click gets only the shared reset. While it is
                // on, the camera switch button's selection flips each time the gesture overlay is
                // toggled.
                if(RemoteConfig.isEnablePhotoScale()) {
                    this.main.cameraSwitchButton.setSelected(!this.main.cameraSwitchButton.isSelected());
                    this.main.gestureOverlayManager.toggle();
                    this.main.refreshGimbalUi();
                    Main.access$4300(this.main.gimbalToggleButton);
                }
            } else if(id == R.c.T) {
                Main.access$11800(this.main);
                Analytics.getInstance();
                Analytics.logOptionClick(this.main.connectionManager.getDeviceName());
            } else if(id == R.c.U) {
                Main.access$11900(this.main);
            }

        }
    }
}
