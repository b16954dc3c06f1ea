/*
 * Checks AdvertisingIdServiceProxy against a Binder in the same process, so each proxy call
 * reaches Service.onTransact directly. The service checks the interface token, then answers by
 * transaction code. Its fields let a test change the limit flag, read the flag a request carried,
 * or make every call fail. The second test shows that an exception the service writes into the
 * reply comes back out of the proxy call with its type and message.
 */
package advertising.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advertising id proxy over a binder that answers in the test. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {
    /**
     * The proxy must write this token first in every request, or enforceInterface in onTransact
     * throws.
     */
    private static final String TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Answers transactions 1 (id), 6 (limit flag) and 2 (set flag), checking the token. */
    static class Service extends Binder {
        boolean limited = true;
        boolean lastRequestFlag;
        boolean failing;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(TOKEN);
            // Written in place of writeNoException, so the reply carries only the exception and no
            // answer value.
            if (failing) {
                reply.writeException(new IllegalStateException("service down"));
                return true;
            }
            reply.writeNoException();
            // Code 1 answers a string, code 6 answers a boolean written as an int, and code 2
            // reads one boolean and answers false.
            if (code == 1) {
                reply.writeString("ad-id-42");
            } else if (code == 6) {
                ParcelCodec.writeBoolean(reply, limited);
            } else if (code == 2) {
                lastRequestFlag = ParcelCodec.readBoolean(data);
                ParcelCodec.writeBoolean(reply, false);
            }
            return true;
        }
    }

    @Test
    public void readsTheIdAndTheFlagsThroughTheBinder() throws RemoteException {
        Service service = new Service();
        AdvertisingIdServiceProxy proxy = new AdvertisingIdServiceProxy(service);
        assertEquals("ad-id-42", proxy.getId());
        assertTrue(proxy.isLimitAdTrackingEnabled());
        // Changing the field between two calls shows that the flag is fetched from the service
        // each time.
        service.limited = false;
        assertFalse(proxy.isLimitAdTrackingEnabled());
        // the request always carries true, and the service's answer is what comes back
        assertFalse(proxy.setLimitAdTrackingEnabled(false));
        assertTrue(service.lastRequestFlag);
    }

    @Test
    public void anExceptionWrittenByTheServiceIsRethrown() throws RemoteException {
        Service service = new Service();
        service.failing = true;
        try {
            new AdvertisingIdServiceProxy(service).getId();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("service down", e.getMessage());
        }
    }
}
