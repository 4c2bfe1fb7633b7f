package play.client;

import android.os.Bundle;
import android.os.IInterface;

import play.common.Feature;

/**
 * Play services' service broker: answers a request for a service through the callbacks.
 */
public interface ServiceBroker extends IInterface {
	void getService(GmsCallbacks callbacks, int serviceId, String packageName, Bundle extraArgs, Feature[] requiredFeatures);
}
