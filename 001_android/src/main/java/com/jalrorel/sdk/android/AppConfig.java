package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

public final class AppConfig {

  public static String midletClassName = null;
  public static boolean fullScreen = true;
  public static boolean keepScreenOn = true;
  public static int defaultMode = 6;
  public static int[][] screenSizes = null;
  public static String[] basePaths = null;
  public static String[] classPrefixes = null;
  public static int[] orientations = null;
  public static final String[] emptyStrings = new String[] {};
  public static final String[] emptyList = new String[] {};
  public static final Bitmap.Config opaqueFormat = Bitmap.Config.RGB_565;
  public static boolean checkSignature = false;
  public static final Bitmap.Config alphaFormat = Bitmap.Config.ARGB_4444;
  public static byte[][] blobs = null;
  public static boolean useSurfaceView = false;
  public static byte version = 11;

}
