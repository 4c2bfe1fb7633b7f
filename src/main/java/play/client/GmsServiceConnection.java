/*
 * Binds a GmsClient to a remote service. On connect it stores a service broker for the binder and
 * reports the binding; on disconnect it clears the broker and posts a message to the client's
 * handler.
 */
package play.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection
{
    private final int serviceId;
    final GmsClient owner;

    public GmsServiceConnection(final GmsClient owner, final int serviceId)
    {
        super();
        this.owner = owner;
        this.serviceId = serviceId;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        if (binder == null)
        {
            GmsClient.handleConnectionFailure(owner, 16);
            return;
        }
        synchronized (GmsClient.getServiceBrokerLock(owner))
        {
            final IInterface localInterface = binder.queryLocalInterface(ServiceBrokerProxy.DESCRIPTOR);
            // A same-process binder can hand back its ServiceBroker directly; otherwise calls go
            // through a ServiceBrokerProxy that wraps the binder.
            GmsClient.setServiceBroker(owner, localInterface instanceof ServiceBroker ? (ServiceBroker) localInterface : new ServiceBrokerProxy(binder));
        }
        owner.onPostServiceBinding(0, null, serviceId);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name)
    {
        synchronized (GmsClient.getServiceBrokerLock(owner))
        {
            GmsClient.setServiceBroker(owner, null);
        }
        // The message carries serviceId as arg1 and 1 as arg2, so the disconnect is handled on the
        // handler's thread.
        owner.handler.sendMessage(owner.handler.obtainMessage(6, serviceId, 1));
    }
}
