/*
 * Runnable whose only action is calling access$14900 on Main.
 */
package com.torrodor.integration;

final class Main$34
  implements Runnable
{
  final Main main;

  Main$34(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    Main.access$14900(main);
  }
}
