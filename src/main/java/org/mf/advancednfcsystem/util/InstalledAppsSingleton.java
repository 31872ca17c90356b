/*
 * Builds one list of all packages returned by AndroidUtil.getInstalledApps, pairs each with its
 * PackageManager label, and sorts the list by label without regard to case. getInstance builds the
 * single instance on its first call. Later calls reuse that instance and ignore their Context.
 * getInstalledApps returns the shared list itself, not a copy.
 */
package org.mf.advancednfcsystem.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mf.advancednfcsystem.bean.AppBean;

/**
 * Classe Singleton usata per la memorizzazione in cache delle
 * applicazioni installate e poter operare velocemente nell'interfaccia utente
 */
public class InstalledAppsSingleton {
    private static InstalledAppsSingleton _instance = null;
    /**
     * Static, and filled only by the private constructor. getInstance runs that constructor once,
     * so each package appears in the list once.
     */
    private static List<AppBean> installedApp = new ArrayList<AppBean>();
    private InstalledAppsSingleton(Context context) {
        List<PackageInfo> installedAppPackageInfoList = AndroidUtil.getInstalledApps(context);
        for (PackageInfo installedAppPackageInfo : installedAppPackageInfoList) {
            installedApp.add(new AppBean(installedAppPackageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(), installedAppPackageInfo));
        }

        // Ordinamento della lista
        Collections.sort(installedApp, new Comparator<AppBean>() {
            @Override
            public int compare(AppBean o1, AppBean o2) {
                // Labels are lower-cased before comparing, so "apple" sorts before "Banana",
                // although plain String order puts uppercase letters first.
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
    }

    public static synchronized InstalledAppsSingleton getInstance(Context context) {
        if(_instance == null) {
            _instance = new InstalledAppsSingleton(context);
        }
        return _instance;
    }

    /**
     * Getter
     *
     * @return List<AppBean> -> Le applicazioni installate sul Device
     */
    public List<AppBean> getInstalledApps() {
        return installedApp;
    }
}
