/*
 * Collects device and locale details from an Android Context when the object is built: the package
 * names of non-system apps, build model, manufacturer and OS release, the network operator name,
 * the SIM country code, and the locale's country code and display name. After that the class is a
 * plain data holder with getters and setters. The constructor never sets deviceIDFA or ipAddress,
 * so they stay null until their setters are called. getAdId is static and does not touch any
 * instance field.
 */
package com.evvalio.appinbox.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evvalio.appinbox.utils.AndroidAdID;
import com.evvalio.appinbox.utils.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {

    private String deviceIDFA;
    private String carrier;
    private ArrayList<String> pkgNames;
    private String deviceModel;
    private String deviceManufacturer;
    private String deviceOSVersion;
    private String deviceOSID;
    private String iso, iso2Code;
    private String country;
    private String ipAddress;

    public String getIso2Code() {
        return iso2Code;
    }


    public void setIso2Code(String iso2Code) {
        this.iso2Code = iso2Code;
    }


    /**
     * Fills every field except deviceIDFA and ipAddress. The Context must be able to return
     * TELEPHONY_SERVICE, because that result is cast and used directly.
     */
    public DeviceInfo(Context context) {

        setPkgNames(getInstalledApps(context));
        setDeviceModel(Build.MODEL);
        setDeviceManufacturer(Build.MANUFACTURER);
        setDeviceOSVersion(Build.VERSION.RELEASE);
        // The OS identifier is the fixed string "1" for every instance, whatever the device
        // reports.
        setDeviceOSID("1");
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        setCarrier(mTelephonyManager.getNetworkOperatorName());
        // iso2Code comes from the SIM, while iso and country below come from the resource locale,
        // so the two can disagree.
        setIso2Code(mTelephonyManager.getSimCountryIso());
        Locale mdefaultLocale = context.getResources().getConfiguration().locale;
        // iso holds the locale's country code, for example "US". country holds that country's name
        // in the default locale, for example "United States".
        setIso(mdefaultLocale.getCountry());
        setCountry(mdefaultLocale.getDisplayCountry());

    }

    /**
     * Returns an empty string when StringConstants.HAS_ANDROID_AD_ID is false; otherwise it
     * returns whatever AndroidAdID gives for the context.
     */
    public static String getAdId(Context context) {

        return (StringConstants.HAS_ANDROID_AD_ID ? AndroidAdID.getAndroidAdID(context) : "");

    }

    /**
     * Builds a new list on each call and keeps only the entries that isThirdPartyApp accepts. The
     * result is stored through setPkgNames in the constructor.
     */
    private ArrayList<String> getInstalledApps(Context ctx) {
        List<ApplicationInfo> linstalledApplicationsPkgs = ctx.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        ArrayList<String> ltpkgs = new ArrayList<String>();

        for (ApplicationInfo appinfo : linstalledApplicationsPkgs)
            if (isThirdPartyApp(appinfo))
                ltpkgs.add(appinfo.packageName);
        return ltpkgs;
    }

    private boolean isThirdPartyApp(ApplicationInfo pObj) {

        // Masks the flags with FLAG_SYSTEM. A nonzero result means a system app, which is
        // excluded. This includes updated system apps, because they keep FLAG_SYSTEM.
        return ((pObj.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    }

    public String getDeviceIDFA() {
        return deviceIDFA;
    }

    public void setDeviceIDFA(String deviceIDFA) {
        this.deviceIDFA = deviceIDFA;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public ArrayList<String> getPkgNames() {
        return pkgNames;
    }

    public void setPkgNames(ArrayList<String> pkgNames) {
        this.pkgNames = pkgNames;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceOSVersion() {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    public String getDeviceOSID() {
        return deviceOSID;
    }

    public void setDeviceOSID(String deviceOSID) {
        this.deviceOSID = deviceOSID;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
