package com.lorrelia.game.zuma10;

public final class R
{
  public static final class attr
  {
  }
  public static final class drawable
  {
    public static final int icon = 2130837504;
  }
  public static final class id
  {
    public static final int mainLayout = 2131099648;
  }
  public static final class layout
  {
    public static final int main = 2130903040;
  }
  public static final class raw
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
  public static final class string
  {
    public static final int app_name = 2131034113;
    public static final int hello = 2131034112;
  }
}
