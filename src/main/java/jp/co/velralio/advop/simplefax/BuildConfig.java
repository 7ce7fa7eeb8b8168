package jp.co.velralio.advop.simplefax;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
