/*
 * Carries a set of named settings as nullable strings plus two string lists, with a plain getter
 * and setter for each field and no other logic. Nothing is validated or converted: every flag-like
 * value is kept as a String, so callers compare text rather than booleans, and a field that is
 * never set reads as null. The two lists start as empty ArrayLists, and their getters and setters
 * pass the same list object rather than a copy, so changes made through either side are shared.
 * The class is final and Serializable, so instances can go through Java serialization as long as
 * their list contents can too.
 */
package com.app.nightmode.darkmode.filtermodels;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or renaming a field or method changes that id, and data serialized before such a change
 * then fails to deserialize with InvalidClassException.
 */
public final class ModelApiResponse implements Serializable {

    @Nullable
    private String admstatus;
    @Nullable
    private String appScreenNum;
    @Nullable
    private String appopenGAd;
    @Nullable
    private String bannerGAd;
    @Nullable
    private String clickAmCounter;
    @Nullable
    private String clickCounter;
    @Nullable
    private String excAdStatus;
    @Nullable
    private String fabInterAd;
    @Nullable
    private String fabNativeAd;
    @Nullable
    private String fabNativeBannerAd;
    /**
     * Being an ArrayList, the field's type is Serializable, so the object as a whole still
     * serializes. It starts empty, so a new instance returns an empty list, not null, until
     * setForceupdatelist(null) is called.
     */
    @Nullable
    private ArrayList<String> forceupdatelist = new ArrayList<>();
    @Nullable
    private String interGAd;
    @Nullable
    private String interopener;
    @Nullable
    private String isBackFab;
    @Nullable
    private String isBackOn;
    @Nullable
    private String isBignativeAm;
    @Nullable
    private String isDismissQur;
    @Nullable
    private String isFaseTestMode;
    @Nullable
    private String isPreBgAm;
    @Nullable
    private String isPreNAdm;
    @Nullable
    private String isPreNFab;
    @Nullable
    private String isPreNbnnFab;
    @Nullable
    private String isResumeFab;
    @Nullable
    private String isRewardBottomFab;
    @Nullable
    private String isWantTour;
    @Nullable
    private String langpage;
    @Nullable
    private String nativeGAd;
    /**
     * Follows the same rules as forceupdatelist: it starts empty, may be set to null, and is
     * shared by reference.
     */
    @Nullable
    private ArrayList<String> noupdatelist = new ArrayList<>();
    @Nullable
    private String qureUrl;
    @Nullable
    private String splashinter;

    /**
     * Each getter and setter pair reads or writes exactly one field with no side effects, so the
     * order of calls between different pairs does not matter.
     */
    @Nullable
    public final String getAdmstatus() {
        return this.admstatus;
    }

    public final void setAdmstatus(@Nullable String admstatus) {
        this.admstatus = admstatus;
    }

    @Nullable
    public final String getAppScreenNum() {
        return this.appScreenNum;
    }

    public final void setAppScreenNum(@Nullable String appScreenNum) {
        this.appScreenNum = appScreenNum;
    }

    @Nullable
    public final String getAppopenGAd() {
        return this.appopenGAd;
    }

    public final void setAppopenGAd(@Nullable String appopenGAd) {
        this.appopenGAd = appopenGAd;
    }

    @Nullable
    public final String getBannerGAd() {
        return this.bannerGAd;
    }

    public final void setBannerGAd(@Nullable String bannerGAd) {
        this.bannerGAd = bannerGAd;
    }

    @Nullable
    public final String getClickAmCounter() {
        return this.clickAmCounter;
    }

    public final void setClickAmCounter(@Nullable String clickAmCounter) {
        this.clickAmCounter = clickAmCounter;
    }

    @Nullable
    public final String getClickCounter() {
        return this.clickCounter;
    }

    public final void setClickCounter(@Nullable String clickCounter) {
        this.clickCounter = clickCounter;
    }

    @Nullable
    public final String getExcAdStatus() {
        return this.excAdStatus;
    }

    public final void setExcAdStatus(@Nullable String excAdStatus) {
        this.excAdStatus = excAdStatus;
    }

    @Nullable
    public final String getFabInterAd() {
        return this.fabInterAd;
    }

    public final void setFabInterAd(@Nullable String fabInterAd) {
        this.fabInterAd = fabInterAd;
    }

    @Nullable
    public final String getFabNativeAd() {
        return this.fabNativeAd;
    }

    public final void setFabNativeAd(@Nullable String fabNativeAd) {
        this.fabNativeAd = fabNativeAd;
    }

    @Nullable
    public final String getFabNativeBannerAd() {
        return this.fabNativeBannerAd;
    }

    public final void setFabNativeBannerAd(@Nullable String fabNativeBannerAd) {
        this.fabNativeBannerAd = fabNativeBannerAd;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through the result changes
     * this object.
     */
    @Nullable
    public final ArrayList<String> getForceupdatelist() {
        return this.forceupdatelist;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to that list show up
     * here; passing null makes the getter return null.
     */
    public final void setForceupdatelist(@Nullable ArrayList<String> forceupdatelist) {
        this.forceupdatelist = forceupdatelist;
    }

    @Nullable
    public final String getInterGAd() {
        return this.interGAd;
    }

    public final void setInterGAd(@Nullable String interGAd) {
        this.interGAd = interGAd;
    }

    @Nullable
    public final String getInteropener() {
        return this.interopener;
    }

    public final void setInteropener(@Nullable String interopener) {
        this.interopener = interopener;
    }

    /**
     * The is-prefixed getters return String, not boolean. JavaBeans introspection accepts an is
     * prefix as a getter only for boolean properties, so bean-based tools see backFab and the
     * similar names as properties with only a setter.
     */
    @Nullable
    public final String isBackFab() {
        return this.isBackFab;
    }

    /**
     * The setter drops the is prefix while the field and getter keep it; the same pattern repeats
     * for every is-field down to isWantTour, so renaming one member means updating its callers by
     * hand.
     */
    public final void setBackFab(@Nullable String isBackFab) {
        this.isBackFab = isBackFab;
    }

    @Nullable
    public final String isBackOn() {
        return this.isBackOn;
    }

    public final void setBackOn(@Nullable String isBackOn) {
        this.isBackOn = isBackOn;
    }

    @Nullable
    public final String isBignativeAm() {
        return this.isBignativeAm;
    }

    public final void setBignativeAm(@Nullable String isBignativeAm) {
        this.isBignativeAm = isBignativeAm;
    }

    @Nullable
    public final String isDismissQur() {
        return this.isDismissQur;
    }

    public final void setDismissQur(@Nullable String isDismissQur) {
        this.isDismissQur = isDismissQur;
    }

    @Nullable
    public final String isFaseTestMode() {
        return this.isFaseTestMode;
    }

    public final void setFaseTestMode(@Nullable String isFaseTestMode) {
        this.isFaseTestMode = isFaseTestMode;
    }

    @Nullable
    public final String isPreBgAm() {
        return this.isPreBgAm;
    }

    public final void setPreBgAm(@Nullable String isPreBgAm) {
        this.isPreBgAm = isPreBgAm;
    }

    @Nullable
    public final String isPreNAdm() {
        return this.isPreNAdm;
    }

    public final void setPreNAdm(@Nullable String isPreNAdm) {
        this.isPreNAdm = isPreNAdm;
    }

    @Nullable
    public final String isPreNFab() {
        return this.isPreNFab;
    }

    public final void setPreNFab(@Nullable String isPreNFab) {
        this.isPreNFab = isPreNFab;
    }

    @Nullable
    public final String isPreNbnnFab() {
        return this.isPreNbnnFab;
    }

    public final void setPreNbnnFab(@Nullable String isPreNbnnFab) {
        this.isPreNbnnFab = isPreNbnnFab;
    }

    @Nullable
    public final String isResumeFab() {
        return this.isResumeFab;
    }

    public final void setResumeFab(@Nullable String isResumeFab) {
        this.isResumeFab = isResumeFab;
    }

    @Nullable
    public final String isRewardBottomFab() {
        return this.isRewardBottomFab;
    }

    public final void setRewardBottomFab(@Nullable String isRewardBottomFab) {
        this.isRewardBottomFab = isRewardBottomFab;
    }

    @Nullable
    public final String isWantTour() {
        return this.isWantTour;
    }

    public final void setWantTour(@Nullable String isWantTour) {
        this.isWantTour = isWantTour;
    }

    @Nullable
    public final String getLangpage() {
        return this.langpage;
    }

    public final void setLangpage(@Nullable String langpage) {
        this.langpage = langpage;
    }

    @Nullable
    public final String getNativeGAd() {
        return this.nativeGAd;
    }

    public final void setNativeGAd(@Nullable String nativeGAd) {
        this.nativeGAd = nativeGAd;
    }

    @Nullable
    public final ArrayList<String> getNoupdatelist() {
        return this.noupdatelist;
    }

    public final void setNoupdatelist(@Nullable ArrayList<String> noupdatelist) {
        this.noupdatelist = noupdatelist;
    }

    @Nullable
    public final String getQureUrl() {
        return this.qureUrl;
    }

    public final void setQureUrl(@Nullable String qureUrl) {
        this.qureUrl = qureUrl;
    }

    @Nullable
    public final String getSplashinter() {
        return this.splashinter;
    }

    /**
     * Like every setter here, stores the value exactly as given, with no trimming and no check for
     * empty text.
     */
    public final void setSplashinter(@Nullable String splashinter) {
        this.splashinter = splashinter;
    }
}
