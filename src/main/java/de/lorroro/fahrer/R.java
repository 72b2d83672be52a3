package de.lorroro.fahrer;

public final class R {
  private R() {}

  public static final class id {
    private id() {}
    public static int root = 0x7f080156;
    public static int stepConnect = 0x7f080190;
    public static int inputServer = 0x7f0800cd;
    public static int inputDriver = 0x7f0800cc;
    public static int inputCode = 0x7f0800cb;
    public static int buttonLogin = 0x7f08005b;
    public static int connectError = 0x7f080071;
    public static int stepVehicle = 0x7f080192;
    public static int textDriver = 0x7f0801a7;
    public static int buttonLogout = 0x7f08005c;
    public static int noVehicles = 0x7f080122;
    public static int vehicleGroup = 0x7f0801d2;
    public static int textPlate = 0x7f0801a9;
    public static int vehicleError = 0x7f0801d1;
    public static int buttonConnect = 0x7f080059;
    public static int stepTrack = 0x7f080191;
    public static int buttonBack = 0x7f080058;
    public static int ring = 0x7f080154;
    public static int ringInner = 0x7f080155;
    public static int toggle = 0x7f0801bb;
    public static int message = 0x7f0800f7;
    public static int buttonFix = 0x7f08005a;
    public static int statusGps = 0x7f08018c;
    public static int statusSpeed = 0x7f08018f;
    public static int statusQueue = 0x7f08018d;
    public static int statusSent = 0x7f08018e;
    public static int toggleLabel = 0x7f0801bc;
    public static int toggleSub = 0x7f0801bd;
  }

  public static final class layout {
    private layout() {}
    public static int activity_main = 0x7f0b001c;
  }

  public static final class style {
    private style() {}
    public static int Theme_Lorroro = 0x7f10022a;
    public static int TextAppearance_Lorroro_Title = 0x7f1001d4;
    public static int TextAppearance_Lorroro_Value = 0x7f1001d5;
    public static int Widget_Lorroro_Button = 0x7f100340;
    public static int TextAppearance_Lorroro_Label = 0x7f1001d3;
    public static int Widget_Lorroro_Button_Text = 0x7f100341;
    public static int Widget_Lorroro_Card = 0x7f100342;
  }

  public static final class color { private color() {}
    public static int fw_bg = 0x7f05005f;
    public static int fw_surface = 0x7f050068;
    public static int fw_elevated = 0x7f050062;
    public static int fw_outline = 0x7f050067;
    public static int fw_muted = 0x7f050063;
    public static int fw_text = 0x7f050069;
    public static int fw_accent = 0x7f05005d;
    public static int fw_on_accent = 0x7f050066;
    public static int fw_ok = 0x7f050064;
    public static int fw_ok_dim = 0x7f050065;
    public static int fw_warn = 0x7f05006a;
    public static int fw_warn_dim = 0x7f05006b;
    public static int fw_danger = 0x7f050060;
    public static int fw_danger_dim = 0x7f050061;
    public static int fw_accent_dim = 0x7f05005e;
    public static int launcher_background = 0x7f05006e;
  }

  public static final class string { private string() {}
    public static int app_name = 0x7f0f001c;
    public static int channel_name = 0x7f0f002c;
    public static int channel_description = 0x7f0f002b;
  }

  public static final class drawable { private drawable() {}
    public static int ic_notification = 0x7f07009c;
    public static int ic_launcher_foreground = 0x7f070094;
    public static int bg_dot = 0x7f070079;
    public static int bg_hint = 0x7f07007a;
    public static int bg_toggle_off = 0x7f07007b;
    public static int bg_toggle_on = 0x7f07007c;
  }

  public static final class mipmap { private mipmap() {}
    public static int ic_launcher = 0x7f0d0000;
  }

  public static final class bool { private bool() {}
    public static int light_system_bars = 0x7f040002;
  }

  public static final class xml { private xml() {}
    public static int network_security_config = 0x7f120000;
  }
}
