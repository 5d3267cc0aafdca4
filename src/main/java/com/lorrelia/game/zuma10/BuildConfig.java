package com.lorrelia.game.zuma10;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
