package com.vallavan.lib.leto.api.ad.vast;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/** Reads the inline linear ads of a VAST document: media files, duration, tracking and click tracking. */
public class VastParser {
    public static VastDocument parse(String xml) {
        VastDocument doc = new VastDocument();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            VastDocument.Ad ad = null;
            VastDocument.Creative creative = null;
            VastDocument.Linear linear = null;
            // getName is null for non-tag events such as text; the equals checks below simply fail
            // for them.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                String name = parser.getName();
                // Closing a Linear clears the cursor, so media or tracking elements after it are
                // skipped until the next Linear opens.
                if (type == XmlPullParser.END_TAG && "Linear".equals(name)) {
                    linear = null;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Ad".equals(name)) {
                    ad = new VastDocument.Ad();
                    doc.ads.add(ad);
                } else if ("InLine".equals(name) && ad != null) {
                    ad.inLine = new VastDocument.InLine();
                } else if ("Creative".equals(name)) {
                    creative = new VastDocument.Creative();
                } else if ("Linear".equals(name) && ad != null && ad.inLine != null && creative != null) {
                    linear = new VastDocument.Linear();
                    creative.linears.add(linear);
                    // The InLine keeps the first creative that gets a Linear; later linears still
                    // go to whichever creative is current.
                    if (ad.inLine.creatives.creative == null) {
                        ad.inLine.creatives.creative = creative;
                    }
                } else if (linear == null) {
                    continue;
                } else if ("Duration".equals(name)) {
                    // nextText reads up to the element's end tag, so the loop's next() continues
                    // after it.
                    linear.duration = parser.nextText().trim();
                } else if ("MediaFile".equals(name)) {
                    VastDocument.MediaFile file = new VastDocument.MediaFile();
                    file.url = parser.nextText().trim();
                    linear.mediaFiles.mediaFileList.add(file);
                } else if ("Tracking".equals(name)) {
                    // The event is null when the Tracking element has no event attribute.
                    String event = parser.getAttributeValue(null, "event");
                    linear.trackingEvents.trackingList.add(new TrackingEvent(event, parser.nextText().trim()));
                } else if ("ClickTracking".equals(name)) {
                    linear.videoClicks.clickTrackingUrls.add(parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad VAST document", e);
        }
        return doc;
    }
}
