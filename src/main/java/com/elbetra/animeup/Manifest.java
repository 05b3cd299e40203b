/*
 * Holds the single custom permission name as a string constant.
 */
package com.elbetra.animeup;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.elbetra.animeup.permission.C2D_MESSAGE";
  }
}
