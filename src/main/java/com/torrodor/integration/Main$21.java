package com.torrodor.integration;

import android.app.ProgressDialog;

import com.torrodor.ble.firmware.FirmwareUpdater;
import com.torrodor.ui.R;

final class Main$21
  implements FirmwareUpdater.ConnectionListener
{
  private ProgressDialog progressDialog;
  final Main main;

  Main$21(Main main)
  {
    this.main = main;
  }

  /**
   * Does nothing if the activity is finishing, so the dialog is not dismissed on a dying window.
   */
  private void dismissProgress()
  {
    if ((!main.isFinishing()) && (progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
    }
  }

  @Override
  public final void onError()
  {
    dismissProgress();
    Main.access$5200(main, main.getString(R.string.ispErrorTitle), main.getString(R.string.ispErrorMsg));
  }

  /**
   * Any earlier dialog is dismissed first. Progress is counted up to total, and the dialog
   * cannot be cancelled while flashing.
   */
  @Override
  public final void onStart(int total)
  {
    dismissProgress();
    progressDialog = new ProgressDialog(main);
    progressDialog.setTitle(main.getString(R.string.ispDockTitleBarDialog));
    progressDialog.setMessage(main.getString(R.string.ispMsgBarDialog));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setProgress(0);
    progressDialog.setMax(total);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  @Override
  public final void onSuccess()
  {
    dismissProgress();
    Main.access$5200(main, main.getString(R.string.ispAlertTitle), main.getString(R.string.ispUpdateSuccess));
  }

  /**
   * sent is added to the current progress, not set as the total; calls before onStart are
   * ignored.
   */
  @Override
  public final void onProgress(int sent)
  {
    if (progressDialog != null) {
      progressDialog.incrementProgressBy(sent);
    }
  }
}
