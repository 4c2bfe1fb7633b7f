/*
 * Holds a listener for a GmsClient callback, delivers it through onNotify, then removes itself
 * from the client's proxy collection. The listener is read under the object's lock but notified
 * outside it, and clearing it beforehand suppresses the notification. A second deliver still runs
 * and only logs a warning.
 */
package play.client;

import android.util.Log;

public abstract class CallbackProxy
{
    private Object listener;
    private boolean delivered;
    final GmsClient client;

    public CallbackProxy(final GmsClient client, final Object listener)
    {
        this.client = client;
        this.listener = listener;
        this.delivered = false;
    }

    protected abstract void onNotify(final Object listener);
    protected abstract void onReleased();

    public final void clearListener()
    {
        synchronized (this)
        {
            listener = null;
        }
    }

    public final void deliver()
    {
        final Object listener;
        synchronized (this)
        {
            listener = this.listener;
            if (delivered)
            {
                Log.w("GmsClient", "Callback proxy " + toString() + " being reused. This is not safe.");
            }
        }

        if (listener != null)
        {
            onNotify(listener);
        }

        synchronized (this)
        {
            delivered = true;
        }

        // Runs even when the listener was cleared, so a delivered proxy leaves the client's
        // collection.
        unregister();
    }

    public final void unregister()
    {
        clearListener();
        synchronized (GmsClient.getCallbackProxies(client))
        {
            GmsClient.getCallbackProxies(client).remove(this);
        }
    }
}
