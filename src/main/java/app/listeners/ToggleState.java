/*
 * Immutable holder for a toggle's enabled flag, selected flag and label.
 */
package app.listeners;

public final class ToggleState {
    public final boolean enabled;
    public final boolean selected;
    public final String label;

    public ToggleState(boolean enabled, boolean selected, String label) {
        this.enabled = enabled;
        this.selected = selected;
        this.label = label;
    }
}
