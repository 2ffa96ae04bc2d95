/*
 * Gives app-wide access to usage tracking for one package at a time and to the stored seconds for
 * each package. start builds a fresh UsageTracker and discards any running one, stop ends it, and
 * resetDuration and getDuration read or clear the CpaApp row that the tracker keeps saving while
 * it runs.
 */
package com.welsalin.jbp.task;

import android.content.Context;

import com.welsalin.jbp.application.MainApplication;
import com.welsalin.jbp.bean.CpaApp;
import com.tallenix.tools.Logger;

import java.util.List;

public class CpaManager {
    private static Logger logger = Logger.forTag(CpaManager.class.getSimpleName());
    private static CpaManager instance;
    private Context context;
    /**
     * At most one tracker is live; start and stop both stop the old one before dropping it.
     */
    private UsageTracker tracker;


    private CpaManager(Context context) {
        this.context = context;
    }


    public static CpaManager getInstance() {
        if (instance == null) {
            instance = new CpaManager(MainApplication.getContext());
        }
        return instance;
    }


    /**
     * Returns the first stored row whose pkgname matches, or null when the package was never
     * tracked.
     */
    private CpaApp findApp(String pkgName) {
        List<CpaApp> list = CpaApp.find(CpaApp.class, "pkgname=?", pkgName);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    public void stop() {
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
    }


    public void start(final String pkgName, final int maxSeconds) {
        // Stopping first ensures two trackers never tick and save the same row at once.
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
        tracker = new UsageTracker(context);
        tracker.start(pkgName, maxSeconds);
    }


    /**
     * A package with no row is left alone; it is not created here.
     */
    public void resetDuration(String pkgName) {
        CpaApp cpaApp = findApp(pkgName);
        if (cpaApp != null) {
            cpaApp.setDuration(0);
            cpaApp.save();
        }
    }


    /**
     * Returns -1 rather than 0 when there is no row, so "never tracked" can be told apart from
     * "tracked for zero seconds".
     */
    public int getDuration(String pkgName) {
        CpaApp cpaApp = findApp(pkgName);
        if (cpaApp != null) {
            return cpaApp.getDuration();
        }
        return -1;
    }
}
