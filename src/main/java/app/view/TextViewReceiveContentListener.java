/*
 * Pastes or drops content into a TextView's editable text. Input-method content is returned
 * untouched so default handling can take it. Each clip item is turned into text: plain when the
 * convert-to-plain-text flag is set, styled otherwise. The first non-null item replaces the
 * selection, and each later one is added after a newline at the selection end. Returning null
 * reports that all content was used.
 */
package app.view;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

/**
 * Inserts received clip items into a {@link TextView}: the first item replaces the current
 * selection and each further item is added on a new line.
 */
public final class TextViewReceiveContentListener implements OnReceiveContentListener {
    @Override
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Source 2 is the input-method source in ContentInfoCompat, so that content is passed back
        // unused.
        if (payload.getSource() == 2) { return payload; }
        final ClipData clip = payload.getClip();
        final int flags = payload.getFlags();
        final TextView view2 = (TextView) view;
        final Editable editable = (Editable) view2.getText();
        final Context context = view2.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            final ClipData.Item item = clip.getItemAt(i);
            CharSequence coerced = ((flags & 1) != 0) ? item.coerceToText(context)
                    : item.coerceToStyledText(context);
            // With flag 1 (convert to plain text), any styling left on the coerced text is dropped
            // by toString.
            if ((flags & 1) != 0 && coerced instanceof Spanned) {
                coerced = coerced.toString();
            }
            // Items that give no text are skipped and do not count as the first item.
            if (coerced != null) {
                if (!didFirst) {
                    final int a = Selection.getSelectionStart(editable);
                    final int b = Selection.getSelectionEnd(editable);
                    // A backward selection can have start after end, and a missing selection gives
                    // -1; ordering and clamping at 0 mean the text then goes in at the start.
                    final int min = Math.max(0, Math.min(a, b));
                    final int max = Math.max(0, Math.max(a, b));
                    Selection.setSelection(editable, max);
                    editable.replace(min, max, coerced);
                    didFirst = true;
                } else {
                    // Later items go at the current selection end, each on its own new line.
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), coerced);
                }
            }
        }
        return null;
    }
}
