/*
 * Declares the three calls the advertising ID proxy makes over binder; each one fails with
 * RemoteException when the remote call fails.
 */
package advertising.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdvertisingIdService extends IInterface {

    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;

    boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException;
}
