package app.library;

import android.content.Context;
import android.os.Trace;

import components.ComponentFactory;
import components.ComponentSpec;

import support.DependencyContainer;

public final class TracedComponentFactory implements ComponentFactory {
    public final int kind;
    public final String name;
    public final Object source;

    public TracedComponentFactory(String name, int kind, Object source) {
        this.kind = kind;
        this.name = name;
        this.source = source;
    }

    /**
     * Kind 0 builds a LibraryVersion from the provider; any other kind runs the spec's factory
     * inside a trace section named by name.
     */
    @Override
    public final Object create(DependencyContainer container) {
        switch (kind) {
            case 0: {
                String version = ((LibraryNameProvider) source).resolveName((Context) container.get(Context.class));
                return new LibraryVersion(name, version);
            }
            default: {
                ComponentSpec spec = (ComponentSpec) source;
                try {
                    Trace.beginSection(name);
                    return spec.factory.create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }
}
