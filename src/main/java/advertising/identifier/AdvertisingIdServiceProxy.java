/*
 * Client-side binder proxy for the advertising ID service. Each method builds a request stamped
 * with the interface token and sends it under a fixed transaction code. It then reads one value
 * from the reply and recycles that reply.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends RemoteProxy implements IAdvertisingIdService {


    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transact(1, newRequest());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel reply = transact(6, newRequest());
        boolean limited = ParcelCodec.readBoolean(reply);
        reply.recycle();
        return limited;
    }

    @Override
    public final boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = newRequest();
        // The request always carries true, whatever the argument.
        ParcelCodec.writeBoolean(parcel, true);
        parcel = transact(2, parcel);
        // The argument is overwritten with the reply's boolean, so the method returns what the
        // remote side sends back, not the value it was given.
        enabled = ParcelCodec.readBoolean(parcel);
        parcel.recycle();
        return enabled;
    }
}
