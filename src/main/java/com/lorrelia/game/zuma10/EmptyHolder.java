package com.lorrelia.game.zuma10;

public final class EmptyHolder {
}
