/*
 * Delayed task that starts face detection after a video recording has begun.
 */
package com.torrodor.integration;

final class Main$104$1
  implements Runnable
{
  final Main$104 outer;

  Main$104$1(Main$104 outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    outer.main.startFaceDetection();
  }
}
