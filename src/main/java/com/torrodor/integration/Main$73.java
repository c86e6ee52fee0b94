/*
 * Handles the three video option buttons. It stores the chosen one in videoOptionSelected as 1, 2
 * or 3, then starts recording or offers a choice. In PicBot UI mode, every click also resets the
 * icons, cancels camera controller actions and stops the tracking views.
 */
package com.torrodor.integration;

import android.view.View;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.bluetooth.RemoteConfig;
import com.torrodor.ui.R;

final class Main$73 implements View.OnClickListener {
    final Main main;

    Main$73(Main main) {
        this.main = main;
    }

    public final void onClick(View view) {
        int id;
        if((id = view.getId()) == R.c.aW) {
            this.main.videoOptionSelected = 1;
            Analytics.getInstance();
            Analytics.logVideoNormal(this.main.connectionManager.getDeviceName(), this.main.cameraView.getCameraId() == 1);
            this.main.prepareRecording(1);
        } else if(id == R.c.aU) {
            this.main.videoOptionSelected = 2;
            RemoteConfig.getInstance();
            // Remote config decides whether to offer a speed choice. Without it, recording starts
            // at speed 3, the same value that is logged.
            if(RemoteConfig.isPopChooseVideoSpeed()) {
                Main.access$14200(this.main);
            } else {
                Analytics.getInstance();
                Analytics.logVideoSpeed(this.main.connectionManager.getDeviceName(), 3);
                this.main.prepareRecording(3);
            }
        } else if(id == R.c.aV) {
            this.main.videoOptionSelected = 3;
            // When canShowVideoOption is false, a click is performed on videoOption2 instead, if
            // that view exists.
            if(this.main.canShowVideoOption()) {
                Main.access$18300(this.main);
            } else if(this.main.videoOption2 != null) {
                this.main.videoOption2.performClick();
            }
        }

        // Runs for any clicked id, including ids that match no branch.
        if(Main.uiMode.equals("PicBot")) {
            this.main.updatePicBotIcons(665);
            this.main.cameraController.cancelAll();
            this.main.stopTrackingViews();
            this.main.refreshPicBotLayout();
        }

    }
}
