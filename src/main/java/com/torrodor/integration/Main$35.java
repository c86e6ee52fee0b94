/*
 * Runnable whose only action is calling access$15000 on Main.
 */
package com.torrodor.integration;

final class Main$35
  implements Runnable
{
  final Main main;

  Main$35(Main main)
  {
    this.main = main;
  }

  @Override
  public final void run()
  {
    Main.access$15000(main);
  }
}
