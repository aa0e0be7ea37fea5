package com.gallatec.setv;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
