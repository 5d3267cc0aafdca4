package com.lorrelia.game.zuma10;

public final class DrawableIds
{

    public static final int icon = 2130837504;
}
