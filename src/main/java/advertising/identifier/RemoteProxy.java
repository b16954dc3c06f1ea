/*
 * Base for binder proxies. It keeps the remote IBinder, builds requests that start with the
 * interface token, and runs blocking transactions whose replies are checked for a remote
 * exception. Subclasses call newRequest, write their arguments, pass the parcel to transact, then
 * recycle the reply it returns.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    private final IBinder binder;

    private final String interfaceDescriptor;

    // The descriptor argument is ignored; the advertising ID service token is always used.
    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.interfaceDescriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel transact(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, request, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply, before
            // callers read a result.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled in every case, so callers must not touch it after transact.
            request.recycle();
        }
    }

    protected final Parcel newRequest() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.interfaceDescriptor);
        return request;
    }
}
