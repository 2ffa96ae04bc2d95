/*
 * Defines a persisted record of how many seconds one package has been tracked in the foreground,
 * and the limit for that package; UsageTracker creates and updates rows by package name, and
 * CpaManager reads and resets them.
 */
package com.welsalin.jbp.bean;

import com.orm.SugarRecord;

/**
 * Extends SugarRecord, so find and save store these fields in a local table, and queries filter on
 * the column named pkgname.
 */
public class CpaApp extends SugarRecord {


    private String pkgname;
    /**
     * Seconds counted so far, as written by UsageTracker.tick.
     */
    private int duration;
    private int maxduration;


    public int getDuration() {
        return duration;
    }


    public int getMaxduration() {
        return maxduration;
    }


    public String getPkgname() {
        return pkgname;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }


    public void setMaxduration(int maxduration) {
        this.maxduration = maxduration;
    }


    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }


    @Override
    public String toString() {
        return "CpaApp{" + "pkgname='" + pkgname + '\'' + ", duration=" + duration + ", maxduration=" + maxduration + '}';
    }
}
