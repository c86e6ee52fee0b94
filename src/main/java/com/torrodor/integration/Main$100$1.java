/*
 * Callback passed when ending a broadcast; it keeps its creating click listener and overrides no
 * methods.
 */
package com.torrodor.integration;

import com.torrodor.live.LiveAction;

final class Main$100$1
  implements LiveAction.EndCallback
{
  final Main$100 outer;

  Main$100$1(Main$100 outer)
  {
    this.outer = outer;
  }
}
