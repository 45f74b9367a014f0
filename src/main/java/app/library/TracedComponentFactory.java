/*
 * Creates components for a container by kind: kind 0 builds a LibraryVersion from name and a
 * provider-resolved string, and any other kind delegates to a wrapped Component's factory inside a
 * named trace section.
 */
package app.library;

import android.content.Context;
import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

import com.google.firebase.components.ComponentFactory;

public final class TracedComponentFactory implements ComponentFactory {
    public final int kind;
    public final String name;
    public final Object source;

    public TracedComponentFactory(String name, int kind, Object source) {
        this.kind = kind;
        this.name = name;
        this.source = source;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (kind) {
            case 0: {
                // A null result from resolveName makes the LibraryVersion constructor throw
                // NullPointerException.
                String version = ((LibraryNameProvider) source).resolveName((Context) container.get(Context.class));
                return new LibraryVersion(name, version);
            }
            default: {
                Component spec = (Component) source;
                try {
                    Trace.beginSection(name);
                    return spec.getFactory().create(container);
                } finally {
                    // Runs in finally so the trace section named by name closes even when the
                    // delegate factory throws.
                    Trace.endSection();
                }
            }
        }
    }
}
