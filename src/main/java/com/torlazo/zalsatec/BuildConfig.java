package com.torlazo.zalsatec;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
