package com.lorrelia.game.zuma10;

public final class RawResources
{

    public static final int ballclick1 = 2130968576;
    public static final int ballsdestroyed1 = 2130968577;
    public static final int ballsdestroyed2 = 2130968578;
    public static final int ballsdestroyed3 = 2130968579;
    public static final int ballsdestroyed4 = 2130968580;
    public static final int ballsdestroyed5 = 2130968581;
    public static final int chime1 = 2130968582;
    public static final int fail = 2130968583;
    public static final int fireball1 = 2130968584;
    public static final int gemvanishes = 2130968585;
    public static final int rolling = 2130968586;
    public static final int s0 = 2130968587;
    public static final int s1 = 2130968588;
    public static final int s2 = 2130968589;
    public static final int s3 = 2130968590;
    public static final int s4 = 2130968591;
    public static final int s5 = 2130968592;
    public static final int ufo1 = 2130968593;   
}
