/*
 * Gathers view identifiers under fixed names so code can look up a view by field. As with the
 * other identifier holders, every field is public, static and non-final: any class can reassign a
 * value at run time, and the fields cannot act as switch case labels. Values rise in the same
 * order as the names sort, and each value is distinct within this class. The class is abstract and
 * declares only fields, so nothing creates an instance of it.
 */
package app.resources;

public abstract class IdRes {
    /**
     * The six ad_ entries take the consecutive values 2131296354 to 2131296359, in name order.
     */
    public static int ad_app_icon = 2131296354;
    public static int ad_body = 2131296355;
    public static int ad_call_to_action = 2131296356;
    public static int ad_headline = 2131296357;
    public static int ad_media = 2131296358;
    public static int ad_view_container = 2131296359;
    public static int btnCancelUpdate = 2131296397;
    public static int btnDarkWall = 2131296398;
    public static int btnLightFilter = 2131296399;
    public static int btnNext = 2131296400;
    public static int btnNotifFilterOnOff = 2131296401;
    public static int btnNotifFlashOnOff = 2131296402;
    public static int btnNotifSetting = 2131296403;
    public static int btnRateNow = 2131296404;
    public static int btnSOS = 2131296405;
    public static int btnSetWall = 2131296406;
    public static int btnSubmit = 2131296407;
    public static int btnUpdateNow = 2131296408;
    /**
     * Sorting is by character code, so names with an upper-case letter after btn come before
     * lower-case ones. For example, btnUpdateNow (2131296408) precedes btndayAllWall (2131296409),
     * and the values follow that same order.
     */
    public static int btndayAllWall = 2131296409;
    public static int btnnitAllWall = 2131296410;
    public static int cardBanner = 2131296415;
    public static int cardFilters = 2131296416;
    public static int dotsIndicator = 2131296474;
    public static int feedbackEditText = 2131296502;
    public static int flagImageView = 2131296513;
    public static int frameNativeBanner = 2131296518;
    /**
     * The three header_ entries are consecutive, 2131296534 to 2131296536, running Dim, Intensity,
     * temp.
     */
    public static int header_Dimseek = 2131296534;
    public static int header_Intensityseek = 2131296535;
    public static int header_tempseek = 2131296536;
    public static int ic2 = 2131296545;
    public static int imgBackk = 2131296553;
    public static int imgDone = 2131296554;
    public static int imgDownWall = 2131296555;
    public static int imgFilter = 2131296556;
    public static int imgRadio = 2131296557;
    public static int imgShare = 2131296558;
    public static int imgSwitchFlash = 2131296559;
    public static int imgWallMain = 2131296560;
    public static int img_notif_flash = 2131296561;
    public static int img_notif_light_effect = 2131296562;
    public static int img_notif_setting = 2131296563;
    public static int img_wallpaper = 2131296564;
    public static int ivClose = 2131296573;
    public static int languageNameTextView = 2131296577;
    public static int laySwitchMain = 2131296578;
    public static int layoutSwitchFullscreen = 2131296580;
    public static int layoutSwitchGPURender = 2131296581;
    public static int loadingBounce = 2131296591;
    public static int main = 2131296593;
    /**
     * The six menuClick entries are consecutive, 2131296619 to 2131296624, in name order.
     */
    public static int menuClickFeedback = 2131296619;
    public static int menuClickHTU = 2131296620;
    public static int menuClickLanguage = 2131296621;
    public static int menuClickPrivacy = 2131296622;
    public static int menuClickRate = 2131296623;
    public static int menuClickShare = 2131296624;
    public static int messDialogText = 2131296625;
    public static int native_ad_sponsored_label = 2131296660;
    public static int rTopBar = 2131296719;
    public static int r_itembg = 2131296720;
    public static int recyclerLanguage = 2131296724;
    public static int relBanner = 2131296725;
    public static int rvDarkWall = 2131296734;
    public static int rvDarkwallhome = 2131296735;
    public static int rvnigtwallhome = 2131296736;
    /**
     * The three seek bars use the consecutive values 2131296757 to 2131296759 in the order Dim,
     * Intensity, Temp, matching the order of the header_ and viewCircle groups.
     */
    public static int seekBarDim = 2131296757;
    public static int seekBarIntensity = 2131296758;
    public static int seekBarTemp = 2131296759;
    public static int simpleRatingBar = 2131296769;
    public static int swiEnableFilter = 2131296803;
    public static int swiFullscn = 2131296804;
    public static int swiGPURender = 2131296805;
    public static int textTitle = 2131296826;
    public static int textWapButton = 2131296828;
    public static int textWbButton = 2131296829;
    public static int titlerate = 2131296843;
    public static int topView = 2131296847;
    public static int txtButtonNext = 2131296860;
    public static int txtNoWallFound = 2131296861;
    public static int txtNotifFlash = 2131296862;
    public static int txtNotifLightEffect = 2131296863;
    public static int txtNotifSetting = 2131296864;
    public static int txt_cancel_dialog = 2131296865;
    public static int txt_retry_dialog = 2131296866;
    /**
     * The three viewCircle entries are consecutive, 2131296874 to 2131296876, in the same Dim,
     * Intensity, Temp order.
     */
    public static int viewCircleDim = 2131296874;
    public static int viewCircleIntensity = 2131296875;
    public static int viewCircleTemp = 2131296876;
    public static int viewpager = 2131296884;
}
