package com.zallavik.turtlefunski;

/**
 * Constants related to this app.
 */
public final class Manifest {
  /**
   * The permission name starts with this app's package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zallavik.turtlefunski.permission.C2D_MESSAGE";
  }
}
