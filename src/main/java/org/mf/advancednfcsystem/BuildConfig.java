package org.mf.advancednfcsystem;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
