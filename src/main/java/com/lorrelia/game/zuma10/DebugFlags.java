package com.lorrelia.game.zuma10;

public final class DebugFlags {
    public final static boolean DEBUG = true;
}
