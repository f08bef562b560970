package com.fenverex.adlib;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("false");
}
