/*
 * Holds two integer constants, each set once in a static initializer.
 */
package org.askerov.dynamicgrid;

public final class e {
  public static final class b {
    public static final int a;

    static {
      a = 2131558405;
    }
  }

  public static final class a {
    public static final int a;

    static {
      a = 2131296260;
    }
  }
}
