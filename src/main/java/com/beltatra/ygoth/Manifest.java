package com.beltatra.ygoth;

/** Manifest constants return the corresponding values in your AndroidManifest.xml file */
public final class Manifest {

  /**
   * Permission names declared in the manifest, exposed as string constants.
   */
  public static final class permission {
    /**
     * <p>Value: "com.beltatra.ygoth.permission.JPUSH_MESSAGE"
     */
    public static final String JPUSH_MESSAGE = "com.beltatra.ygoth.permission.JPUSH_MESSAGE";
  }
}
