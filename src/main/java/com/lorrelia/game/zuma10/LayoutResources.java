package com.lorrelia.game.zuma10;

public final class LayoutResources
{

    public static final int main = 2130903040;
}
