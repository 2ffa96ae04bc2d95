/*
 * Reads and writes plain text on the system clipboard, and treats a missing clipboard service as
 * an empty clipboard or a no-op.
 */
package com.tallenix.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    /**
     * Returns the first item of the primary clip as text, or "" when the clipboard is empty.
     */
    public static String getText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The checks run left to right, so the item count is asked for only after a primary clip
        // is reported.
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns URI or intent items into text, so clips that are not text still
        // give a string.
        CharSequence text = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static void setText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Replaces the whole primary clip with one plain-text item labelled "text". Without a
            // clipboard service nothing happens.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
