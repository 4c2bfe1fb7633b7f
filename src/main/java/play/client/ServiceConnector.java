/*
 * Completes a GmsClient connection once a binder arrives. tryConnectService checks that the
 * binder's interface descriptor matches the client's, builds the service interface, moves the
 * client into state 4 and then notifies the connection callbacks. On failure, notifyFailure
 * informs the optional connection-failed listener first and then the client itself.
 */
package play.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import play.common.ResultStatus;

public final class ServiceConnector extends ClientTask
{
    final GmsClient owner;
    public final IBinder binder;

    public ServiceConnector(final GmsClient owner, final int serviceId, final IBinder binder, final Bundle params)
    {
        super(owner, serviceId, params);
        this.owner = owner;
        this.binder = binder;
    }

    @Override
    protected final void notifyFailure(final ResultStatus status)
    {
        if (GmsClient.getConnectionFailedListener(owner) != null)
        {
            GmsClient.getConnectionFailedListener(owner).onConnectionFailed(status);
        }
        owner.onConnectionFailed(status);
    }

    @Override
    protected final boolean tryConnectService()
    {
        final String descriptor;
        try
        {
            Preconditions.requireNotNull(binder);
            // A RemoteException here means the remote process did not answer; it is reported as
            // false rather than thrown.
            descriptor = binder.getInterfaceDescriptor();
        }
        catch (RemoteException e)
        {
            Log.w("GmsClient", "service probably died");
            return false;
        }
        if (!owner.getServiceDescriptor().equals(descriptor))
        {
            Log.w("GmsClient", "service descriptor mismatch: " + owner.getServiceDescriptor() + " vs. " + descriptor);
            return false;
        }
        // A null interface also yields false and leaves the state unchanged.
        final IInterface service = owner.createServiceInterface(binder);
        if (service != null)
        {
            // The move from 3 is tried only if the move from 2 fails; both store the service.
            if (GmsClient.compareAndSetState(owner, 2, 4, service) || GmsClient.compareAndSetState(owner, 3, 4, service))
            {
                // The stored connection result is cleared only after the state move succeeds, and
                // onConnected gets the client's current connection hint.
                GmsClient.setConnectionResult(owner, null);
                final Bundle connectionHint = owner.getConnectionHint();
                if (GmsClient.getConnectionCallbacks(owner) != null)
                {
                    GmsClient.getConnectionCallbacks(owner).onConnected(connectionHint);
                }
                return true;
            }
        }
        return false;
    }
}
