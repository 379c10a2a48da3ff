/*
 * Gathers drawable identifiers under fixed names so other code can refer to an image through a
 * field rather than a bare number. Every field is public, static and non-final, so any class may
 * overwrite a value and every later reader sees the new one. Because they are not final, they are
 * not compile-time constants: javac reads them at run time, and they cannot be used as switch case
 * labels. The class is abstract and declares no methods, so it is used only through its static
 * fields.
 */
package app.resources;

public abstract class DrawableRes {
    /**
     * Values rise in the same order as the names sort, from 2131165308 here to 2131165529 at the
     * last field, and no two fields share a value, so an identifier compared with == matches
     * exactly one field.
     */
    public static int back_white_ad = 2131165308;
    public static int bg_ad_small_round = 2131165309;
    public static int bg_bottombar = 2131165310;
    public static int bg_box_10_inside = 2131165311;
    public static int bg_box_5 = 2131165312;
    public static int bg_box_5_cancel = 2131165313;
    public static int bg_box_wall = 2131165314;
    public static int bg_button_round = 2131165315;
    public static int bg_card_transparent = 2131165316;
    public static int bg_choose_box = 2131165317;
    public static int bg_choose_box1 = 2131165318;
    public static int bg_item1 = 2131165319;
    public static int bg_item2 = 2131165320;
    public static int bg_round_button = 2131165321;
    public static int bg_round_button_green = 2131165322;
    public static int bg_round_corner = 2131165323;
    public static int bg_round_white = 2131165324;
    public static int bg_rounded = 2131165325;
    public static int bg_set_wall = 2131165326;
    public static int bg_set_wall_round = 2131165327;
    public static int bg_start = 2131165328;
    public static int bg_start_corners = 2131165329;
    public static int bg_viewtop = 2131165330;
    public static int brightdim = 2131165331;
    public static int brigt = 2131165332;
    public static int circle = 2131165341;
    public static int close_ic = 2131165342;
    public static int dialog_bg = 2131165367;
    public static int exitvec = 2131165370;
    public static int feedback_ic = 2131165371;
    public static int firstvector = 2131165373;
    public static int htu_ic = 2131165376;
    public static int ic_dark_mode = 2131165386;
    public static int ic_done = 2131165387;
    public static int ic_download = 2131165388;
    /**
     * The nine flag entries, fr through us, hold the consecutive values 2131165389 to 2131165397
     * in that order.
     */
    public static int ic_flag_fr = 2131165389;
    public static int ic_flag_in = 2131165390;
    public static int ic_flag_it = 2131165391;
    public static int ic_flag_jp = 2131165392;
    public static int ic_flag_kr = 2131165393;
    public static int ic_flag_my = 2131165394;
    public static int ic_flag_pt = 2131165395;
    public static int ic_flag_ru = 2131165396;
    public static int ic_flag_us = 2131165397;
    public static int ic_launcher_background = 2131165399;
    public static int ic_settings = 2131165408;
    public static int ic_share = 2131165409;
    /**
     * The empty and filled star images here are one apart, 2131165410 and 2131165411; the
     * star_fill and star_unfill pair further down has its own, different values.
     */
    public static int ic_star_empty = 2131165410;
    public static int ic_star_filled = 2131165411;
    public static int icon_back = 2131165412;
    public static int icon_check_light = 2131165413;
    public static int icon_checkmark = 2131165414;
    public static int icon_idea = 2131165415;
    public static int icon_power = 2131165416;
    public static int icon_privacypolicy = 2131165417;
    public static int icon_sun = 2131165418;
    public static int icon_wall = 2131165419;
    public static int iconshare = 2131165420;
    public static int img_htu1_iv1 = 2131165421;
    public static int img_htu1_iv2 = 2131165422;
    public static int img_htu2 = 2131165423;
    public static int img_htu3_iv1 = 2131165424;
    public static int iv_close = 2131165426;
    public static int language_ic = 2131165427;
    public static int light_notif_icon = 2131165428;
    public static int lightvect = 2131165429;
    public static int logo_round = 2131165430;
    public static int menu = 2131165452;
    public static int menuhome = 2131165453;
    public static int menuprivacypolicy = 2131165454;
    public static int menushare = 2131165455;
    public static int menuvec = 2131165456;
    public static int menuwall = 2131165457;
    public static int moon2 = 2131165458;
    public static int native_border = 2131165496;
    /**
     * The selected and unselected radio images sit one value apart, 2131165513 and 2131165514,
     * with the selected one first.
     */
    public static int radio_select = 2131165513;
    public static int radio_unselect = 2131165514;
    public static int ratemenu = 2131165515;
    public static int rating_star = 2131165516;
    public static int star_fill = 2131165519;
    public static int star_me = 2131165520;
    public static int star_unfill = 2131165521;
    /**
     * The off and on flash-switch images sit one value apart, 2131165522 and 2131165523, with the
     * off image first.
     */
    public static int switch_flash_off = 2131165522;
    public static int switch_flash_on = 2131165523;
    public static int timer = 2131165525;
    public static int vec_home = 2131165528;
    public static int wallvect = 2131165529;
}
