/*
 * Shrinks a bitmap's encoded bytes toward a size limit, and decodes an image file from a path.
 */
package com.tallenix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] compressBitmap(Bitmap img, int maxSize) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        img.compress(Bitmap.CompressFormat.PNG, quality, os);//将bitmap压缩后写入到os这个字节数组输出流中
        // An oversized PNG is re-encoded as JPEG at quality 100, 90 and on down to 20. The loop
        // stops once quality reaches 10 without trying it, so the result can still exceed maxSize.
        // A PNG that already fits is returned as PNG.
        while (os.toByteArray().length > maxSize && quality != 10) {
            os.reset();
            img.compress(Bitmap.CompressFormat.JPEG, quality, os);//以当前质量压缩为JPEG并写入到os中，然后会被转换成字节数组
            quality -= 10;
        }
        return os.toByteArray();
    }

    public static Bitmap decodeBitmap(String pathUri) {
        return BitmapFactory.decodeFile(pathUri);
    }
}
