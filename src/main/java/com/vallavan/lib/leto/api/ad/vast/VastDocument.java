/*
 * Mirrors the slice of a VAST document that a linear video ad needs, as nested holders. Ads have
 * an inline part, the inline part has creatives, the chosen creative has linears, and each linear
 * has media files, tracking events and click-tracking URLs. Fields are package-private and the
 * lists start empty, so code in this package fills them. The getters hand out the live lists, not
 * copies.
 */
package com.vallavan.lib.leto.api.ad.vast;

import java.util.ArrayList;
import java.util.List;

/** The parts of a VAST document that a linear video ad plays and reports (see VastParser). */
public class VastDocument {
    final List<Ad> ads = new ArrayList<>();

    public List<Ad> getAds() {
        return ads;
    }

    public static class Ad {
        /**
         * Stays null until set, so getInLine returns null for an ad without one.
         */
        InLine inLine;

        public InLine getInLine() {
            return inLine;
        }
    }

    public static class InLine {
        final Creatives creatives = new Creatives();

        public Creatives getCreatives() {
            return creatives;
        }
    }

    public static class Creatives {
        /**
         * Holds a single creative, not a list.
         */
        Creative creative;

        /** The first creative that holds a linear (video) ad. */
        public Creative getCreative() {
            return creative;
        }
    }

    public static class Creative {
        final List<Linear> linears = new ArrayList<>();

        public List<Linear> getLinears() {
            return linears;
        }
    }

    public static class Linear {
        /**
         * Kept as raw text; callers must parse it themselves.
         */
        String duration;
        final MediaFiles mediaFiles = new MediaFiles();
        final TrackingEvents trackingEvents = new TrackingEvents();
        final VideoClicks videoClicks = new VideoClicks();

        /** hh:mm:ss */
        public String getDuration() {
            return duration;
        }

        public MediaFiles getMediaFiles() {
            return mediaFiles;
        }

        public TrackingEvents getTrackingEvents() {
            return trackingEvents;
        }

        public VideoClicks getVideoClicks() {
            return videoClicks;
        }
    }

    public static class MediaFiles {
        final List<MediaFile> mediaFileList = new ArrayList<>();

        public List<MediaFile> getMediaFileList() {
            return mediaFileList;
        }
    }

    public static class MediaFile {
        /**
         * The only thing stored for a media file is its URL.
         */
        public String url;
    }

    public static class TrackingEvents {
        final List<TrackingEvent> trackingList = new ArrayList<>();

        public List<TrackingEvent> getTrackingList() {
            return trackingList;
        }
    }

    public static class VideoClicks {
        final List<String> clickTrackingUrls = new ArrayList<>();

        public List<String> getClickTrackingUrls() {
            return clickTrackingUrls;
        }
    }
}
