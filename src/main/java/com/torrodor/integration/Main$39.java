/*
 * Logs capture actions from the guide, each with the connected device name: single captures as
 * photo, pair as video, group as panorama.
 */
package com.torrodor.integration;

import com.torrodor.bluetooth.Analytics;
import com.torrodor.camera.guide.ActionListener;

final class Main$39
  implements ActionListener
{
  final Main main;

  Main$39(Main main)
  {
    this.main = main;
  }

  @Override
  public final void onSingleCapture()
  {
    Analytics.getInstance();
    Analytics.logPhoto(main.connectionManager.getDeviceName());
  }

  @Override
  public final void onPairCapture()
  {
    Analytics.getInstance();
    Analytics.logVideo(main.connectionManager.getDeviceName());
  }

  @Override
  public final void onGroupCapture()
  {
    Analytics.getInstance();
    Analytics.logPanorama(main.connectionManager.getDeviceName());
  }
}
