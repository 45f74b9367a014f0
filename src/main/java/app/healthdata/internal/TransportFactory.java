/*
 * Supplies a data transport named FIREBASE_ML_SDK that carries byte arrays unchanged through the
 * shared BytesTransformer, with the id fixed at construction choosing json or proto encoding.
 */
package app.healthdata.internal;

import com.google.android.datatransport.Encoding;
import com.google.firebase.inject.Provider;

public final class TransportFactory implements Provider {

    /**
     * Fixed at construction and read on every get call, so one instance always yields the same
     * kind of transport.
     */
    public final int id;

    public final com.google.android.datatransport.TransportFactory transport;

    public TransportFactory(com.google.android.datatransport.TransportFactory transport, int id) {
        this.id = id;
        this.transport = transport;
    }

    @Override
    public Object get() {
        // 0 and 2 give json transports, 1 and any other id proto ones; each passes byte[] through.
        switch (id) {
            case 0:
                Encoding encodingName = Encoding.of("json");
                // Each get call asks the factory again; nothing is cached here.
                return transport.getTransport("FIREBASE_ML_SDK", byte[].class, encodingName, BytesTransformer.INSTANCE);
            case 1:
                Encoding encodingName2 = Encoding.of("proto");
                return transport.getTransport("FIREBASE_ML_SDK", byte[].class, encodingName2, BytesTransformer.INSTANCE);
            case 2:
                Encoding encodingName3 = Encoding.of("json");
                return transport.getTransport("FIREBASE_ML_SDK", byte[].class, encodingName3, BytesTransformer.INSTANCE);
            default:
                Encoding encodingName4 = Encoding.of("proto");
                return transport.getTransport("FIREBASE_ML_SDK", byte[].class, encodingName4, BytesTransformer.INSTANCE);
        }
    }
}
