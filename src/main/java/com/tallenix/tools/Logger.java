/*
 * forTag returns a new instance holding the tag on every call; log has an empty body, so messages
 * produce no output.
 */
package com.tallenix.tools;

@SuppressWarnings("UnusedParameters")
public class Logger {

    private String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger forTag(String tag){
        return new Logger(tag);
    }

    public void log(String log) {
    }
}
