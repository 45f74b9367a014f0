package app.healthdata.internal;

import events.JsonEventTransformer;
import events.ProtoEventTransformer;
import runtime.RuntimeTransportFactory;
import transport.EncodingName;
import transport.TransportBackend;

/**
 * Supplies one of four transports for the same source name, chosen by id.
 */
public final class TransportFactory implements provider.ValueProvider {

    public final int id;

    public final TransportBackend transport;

    public TransportFactory(RuntimeTransportFactory transport, int id) {
        this.id = id;
        this.transport = transport;
    }

    @Override
    public Object get() {
        // 0 gives json bytes, 1 proto bytes, 2 json events, and any other id proto events. The
        // cast always succeeds because the constructor only accepts a RuntimeTransportFactory.
        switch (id) {
            case 0:
                EncodingName encodingName = new EncodingName("json");
                return ((RuntimeTransportFactory) transport).getTransport("FIREBASE_ML_SDK", encodingName, BytesTransformer.INSTANCE);
            case 1:
                EncodingName encodingName2 = new EncodingName("proto");
                return ((RuntimeTransportFactory) transport).getTransport("FIREBASE_ML_SDK", encodingName2, ProtoBytesTransformer.INSTANCE);
            case 2:
                EncodingName encodingName3 = new EncodingName("json");
                return ((RuntimeTransportFactory) transport).getTransport("FIREBASE_ML_SDK", encodingName3, JsonEventTransformer.INSTANCE);
            default:
                EncodingName encodingName4 = new EncodingName("proto");
                return ((RuntimeTransportFactory) transport).getTransport("FIREBASE_ML_SDK", encodingName4, ProtoEventTransformer.INSTANCE);
        }
    }
}
