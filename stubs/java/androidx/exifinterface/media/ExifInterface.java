/*
 * Stand-in for androidx.exifinterface's ExifInterface, which Maven Central does not serve (the
 * pom leaves it out of Glide's dependencies): Glide reads an image's orientation through it. The
 * platform's android.media.ExifInterface does the reading.
 */
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
