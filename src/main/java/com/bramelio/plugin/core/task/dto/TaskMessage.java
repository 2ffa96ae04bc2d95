/*
 * Plain, mutable holder for a task's outcome: the status enum, the server's response and error
 * codes, its message, and the raw field map.
 */
package com.bramelio.plugin.core.task.dto;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;

import java.util.HashMap;

/** The result a task reports back. */
public class TaskMessage {
    public BASIC_STATUS_CODE status;
    public String respCode;
    public String errorCode;
    public String respMsg;
    /** The server's fields as received. */
    public HashMap<String, String> mask;
}
