/*
 * Gathers layout identifiers under fixed names; like the other holders, the fields are static and
 * reassignable rather than constants, and their values rise in the same order as the names sort.
 */
package app.resources;

public abstract class LayoutRes {
    /**
     * The five activity_ layouts are consecutive, 2131492892 to 2131492896.
     */
    public static int activity_feedback = 2131492892;
    public static int activity_flash = 2131492893;
    public static int activity_howtouse = 2131492894;
    public static int activity_language = 2131492895;
    public static int activity_settings = 2131492896;
    public static int custom_notification = 2131492901;
    /**
     * The thirteen dnws_ layouts occupy the unbroken run 2131492917 to 2131492929.
     */
    public static int dnws_activity_dark_wall = 2131492917;
    public static int dnws_activity_full_wall_show = 2131492918;
    public static int dnws_activity_home = 2131492919;
    public static int dnws_activity_light_filter = 2131492920;
    public static int dnws_activity_splash = 2131492921;
    public static int dnws_banner_custom = 2131492922;
    public static int dnws_dialog_inappupdate = 2131492923;
    public static int dnws_dialog_internet = 2131492924;
    public static int dnws_dialog_loadingbox = 2131492925;
    public static int dnws_dialog_rate = 2131492926;
    public static int dnws_item_wall_home = 2131492927;
    public static int dnws_item_wallpaper = 2131492928;
    public static int dnws_itemfilter = 2131492929;
    public static int fragment_intro_wall = 2131492932;
    public static int fragment_light_filters = 2131492933;
    public static int fragment_mode_intro = 2131492934;
    public static int item_language = 2131492937;
    public static int layout_native = 2131492938;
    public static int loader_bann_dialog = 2131492939;
    public static int loadernative_dialog = 2131492940;
    public static int popup_permission_storage = 2131492999;
}
