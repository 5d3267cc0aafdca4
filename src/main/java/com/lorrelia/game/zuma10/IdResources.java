package com.lorrelia.game.zuma10;

public final class IdResources
{

    public static final int mainLayout = 2131099648;
}
