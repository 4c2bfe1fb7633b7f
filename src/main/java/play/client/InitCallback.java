/*
 * Receives the result of a remote init call and forwards it to GmsClient.handlePostInit, tagged
 * with the request id it was created for. The client reference is cleared after the first result,
 * so a repeat call fails the null check.
 */
package play.client;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public final class InitCallback extends GmsCallbacks
{
    private GmsClient client;
    private final int requestId;

    public InitCallback(final GmsClient client, final int requestId)
    {
        super();
        this.client = client;
        this.requestId = requestId;
    }

    @Override
    public final void onAccountValidationComplete(final int statusCode, final Bundle data)
    {
        // The new Exception puts the caller's stack in the log; the call has no other effect.
        Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
    }

    @Override
    public final void onPostInitComplete(final int statusCode, final IBinder binder, final Bundle bundle)
    {
        Preconditions.checkNotNull(client, "onPostInitComplete can be called only once per call to getRemoteService");
        client.handlePostInit(statusCode, binder, bundle, requestId);

        this.client = null;
    }

    @Override
    public final void onPostInitCompleteWithConnectionInfo(final int statusCode, final IBinder binder, final ConnectionInfo connectionInfo)
    {
        Preconditions.checkNotNull(client, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Preconditions.requireNotNull(connectionInfo);

        // The connection info is stored before delegating, and its extras become the bundle, so
        // this path also uses up the single allowed call.
        GmsClient.setConnectionInfo(client, connectionInfo);
        onPostInitComplete(statusCode, binder, connectionInfo.extras);
    }
}
