/*
 * Base bean for the backend reply entities, which add a data field on top of these two; nothing
 * here checks the status.
 */
package com.welsalin.jbp.entity;

/**
 * The fields every backend reply carries: status 1 means success, msg is the text to show.
 */
public class BaseEntity {
    private int status;

    private String msg;

    public int getStatus() {
        return this.status;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
