/*
 * Watches text fields for several screens, with the behaviour chosen by kind. Kind 0 tracks the
 * coach note: it marks the check-in dirty while typing and shows a character count afterwards.
 * Kinds 1 and 2 pass the text on to a consumer as a string or as an integer. Other kinds parse a
 * portion amount into the PortionItem and then run a refresh callback.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.emoji2.text.ScreenTask;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import app.ui.PortionItem;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

public final class SwitchTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;
    public final Object source;

    public SwitchTextWatcher(int kind, Object target, Object source) {
        this.kind = kind;
        this.target = target;
        this.source = source;
    }

    /**
     * Fixes kind 3, which reaches the default branch. The ScreenTask is stored as the target and
     * run as a Runnable after each change.
     */
    public SwitchTextWatcher(PortionItem item, ScreenTask onChange) {
        this.kind = 3;
        this.source = item;
        this.target = onChange;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            // Shows the current length in the counter, so an empty field shows 0.
            case 0:
                ((TextView) this.source).setText(((CoachActivity) this.target)
                        .getString(R.string.comfort_notecount, Integer.valueOf(editable.length())));
                return;
            // Kinds 1 and 2 do nothing here, because their work happens in onTextChanged.
            case 1:
            case 2:
                break;
            default: {
                PortionItem item = (PortionItem) this.source;
                String text = editable.toString();
                Double amount = null;
                try {
                    // A comma is accepted as the decimal mark, so "2,5" parses as 2.5. Empty or
                    // non-numeric text throws and leaves amount null.
                    double parsed = Double.parseDouble(text.trim().replace(',', '.'));
                    // Only values above 0 and up to 100000 are kept. "0", "-3" and "100001" all
                    // give null.
                    if (parsed > 0.0 && parsed <= 100000.0) {
                        amount = parsed;
                    }
                } catch (Exception e) {
                }
                // An invalid entry clears any earlier amount, and the callback runs on every
                // change, whether the text parsed or not.
                item.enteredAmount = amount;
                ((Runnable) this.target).run();
                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charseq, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charseq, int start, int before, int count) {
        switch (this.kind) {
            // Marks the check-in as changed on each keystroke, before the count is updated in
            // afterTextChanged.
            case 0:
                ((CoachActivity) this.target).checkInDirty = true;
                return;
            case 1:
                ((Consumer) this.source).accept(charseq.toString());
                return;
            case 2:
                // Surrounding spaces are trimmed, so " 12 " gives 12. Text such as "1.5" or an
                // empty field throws, so the consumer is not called for it.
                try {
                    ((IntConsumer) this.source).accept(Integer.parseInt(charseq.toString().trim()));
                } catch (Exception ex) {
                }
                return;
            default:
                return;
        }
    }
}
