package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name = 2131231113;
        public static final int hello_world = 2131231202;
        public static final int menu_settings = 2131231209;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131558412;
        public static final int AppTheme = 2131558541;
    }
}
