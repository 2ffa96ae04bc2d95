/*
 * Immutable pair of a VAST tracking event name and the URL to request when that event happens.
 */
package com.vallavan.lib.leto.api.ad.vast;

/** A VAST <Tracking event="...">url</Tracking> of a linear creative. */
public class TrackingEvent {
    private final String event;
    public final String url;

    public TrackingEvent(String event, String url) {
        this.event = event;
        this.url = url;
    }

    public String getEvent() {
        return event;
    }
}
