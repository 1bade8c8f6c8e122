/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * package, for code that must refer to them.
 */
package com.pritelor.aan;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pritelor.aan.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.pritelor.aan.permission.MAPS_RECEIVE";
    public static final String RECEIVE_ADM_MESSAGE="com.pritelor.aan.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA="com.pritelor.aan.permission.UA_DATA";
  }
}
