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
        // The optional failure listener is notified first; the owner is always notified.
        if (GmsClient.getConnectionFailedListener(owner) != null)
        {
            GmsClient.getConnectionFailedListener(owner).onConnectionFailed(status);
        }
        owner.onConnectionFailed(status);
    }

    @Override
    protected final boolean tryConnectService()
    {
        final String s;
        try
        {
            final IBinder binder = this.binder;
            Preconditions.requireNotNull(binder);
            s = binder.getInterfaceDescriptor();
        }
        catch (RemoteException e)
        {
            Log.w("GmsClient", "service probably died");
            return false;
        }
        // The descriptor must match exactly, so a binder for another interface is rejected before
        // any cast.
        if (!owner.getServiceDescriptor().equals(s))
        {
            Log.w("GmsClient", "service descriptor mismatch: " + owner.getServiceDescriptor() + " vs. " + s);
            return false;
        }
        final IInterface w = owner.createServiceInterface(binder);
        if (w != null)
        {
            // The move from 3 is tried only if the move from 2 fails; both store w.
            if (GmsClient.compareAndSetState(owner, 2, 4, w) || GmsClient.compareAndSetState(owner, 3, 4, w))
            {
                // Any stored result is cleared before onConnected runs.
                GmsClient.setConnectionResult(owner, null);
                final Bundle b = owner.getConnectionHint();
                final GmsClient o = owner;
                if (GmsClient.getConnectionCallbacks(o) != null)
                {
                    GmsClient.getConnectionCallbacks(o).onConnected(b);
                }
                return true;
            }
        }
        return false;
    }
}
