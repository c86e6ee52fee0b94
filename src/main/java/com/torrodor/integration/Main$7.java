/*
 * Saves picture bytes to a temporary JPEG in the external cache and sets that file as the live
 * session's cover image.
 */
package com.torrodor.integration;

import java.io.File;

final class Main$7 implements Runnable {
   final Main main;
   final byte[] data;

   Main$7(Main main, byte[] data) {
      this.main = main;
      this.data = data;
   }

   public final void run() {
      try {
         String path = File.createTempFile("345", ".jpg", this.main.getExternalCacheDir()).getAbsolutePath();
         this.main.cameraView.savePicture(this.data, path, true, false);
         if(this.main.liveAction != null) {
            this.main.liveAction.setCoverImagePath(path);
         }
      } catch (Exception e) {
         if(this.main.liveActive) {
            this.main.liveStarted = true;
            this.main.cameraView.requestOneShotPreview();
         }
      }

   }
}
