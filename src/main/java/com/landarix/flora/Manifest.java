/*
 * Holds the app's custom permission name strings as compile-time constants.
 */
package com.landarix.flora;

public final class Manifest {

  public static final class permission {
    /**
     * 私有的jpush权限
     */
    public static final String JPUSH_MESSAGE = "com.landarix.flora.permission.JPUSH_MESSAGE";
  }
}
