package cz.prineno.majetek.tabl;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
