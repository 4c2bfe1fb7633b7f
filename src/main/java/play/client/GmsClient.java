/*
 * Runs the connection as a state machine shared by binder threads and one handler. connect binds
 * to the Play services package with the subclass's start action, the binding step asks the broker
 * for the service, and the broker's answer is posted as a ServiceConnector to the handler, where
 * it is delivered. State, the service interface, the binding and the connection info are guarded
 * by lock, the broker by serviceBrokerLock, and pending tasks by callbackProxies' own monitor.
 * Moving to state 1 drops and unbinds the current binding. Other classes of the package reach
 * private state through the static accessors at the end.
 */
package play.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;

import play.api.Api;
import play.common.Feature;
import play.common.ResultStatus;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;

import java.util.ArrayList;

/**
 * Core of a client of a Play services service. Connecting binds to the service broker of the Play
 * services package, asks it for the service (InitCallback) and, on the handler, stores the
 * service's interface (ServiceConnector). States: 1 disconnected, 2 binding, 3 asking the broker,
 * 4 connected.
 */
public abstract class GmsClient implements Api.Client {
	static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	final Context context;
	private final int serviceId;
	private final ClientSettings clientSettings;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	final Handler handler;
	private final Object lock = new Object();
	private final Object serviceBrokerLock = new Object();
	/**
	 * Each task posted to the handler is recorded here before its message is sent.
	 */
	private final ArrayList<CallbackProxy> callbackProxies = new ArrayList<>();
	private ServiceBroker serviceBroker;
	private GmsServiceConnection connection;
	private ConnectionInfo connectionInfo;
	private ResultStatus connectionResult;
	private int state = 1;
	private IInterface service;

	protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings,
	                    ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.serviceId = serviceId;
		this.clientSettings = clientSettings;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
		// Every message other than 6 carries a CallbackProxy in obj, as post builds it, and is
		// delivered on this looper's thread.
		handler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 6) {
					// The broker's process went away.
					setState(1, null);
					if (GmsClient.this.connectionCallbacks != null) {
						// The cause comes from arg2. setState(1) above has already unbound, so the
						// client is disconnected before this callback runs.
						GmsClient.this.connectionCallbacks.onConnectionSuspended(msg.arg2);
					}
				} else {
					((CallbackProxy) msg.obj).deliver();
				}
			}
		};
	}

	protected abstract IInterface createServiceInterface(IBinder binder);

	protected abstract String getServiceDescriptor();

	protected abstract String getStartServiceAction();

	protected abstract Bundle getExtraArgs();

	public abstract Feature[] getRequiredFeatures();

	@Override
	public void connect() {
		// Setting state 2 first means the binding step finds the client in state 2, which
		// compareAndSetState in onPostServiceBinding expects.
		setState(2, null);
		synchronized (lock) {
			connection = new GmsServiceConnection(this, serviceId);
		}
		Intent intent = new Intent(getStartServiceAction()).setPackage(PLAY_SERVICES_PACKAGE);
		// When bindService returns false, the failure goes through the handler like any other
		// answer, with status 16, instead of being reported here.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			handleConnectionFailure(this, 16);
		}
	}

	@Override
	public boolean isConnected() {
		synchronized (lock) {
			return state == 4;
		}
	}

	/**
	 * The interface of the connected service.
	 */
	public final IInterface getService() {
		synchronized (lock) {
			// Only state 4 has a service. States 1 to 3 throw, so callers check isConnected first
			// or handle the exception.
			if (state != 4) {
				throw new IllegalStateException("Not connected");
			}
			return service;
		}
	}

	/**
	 * The features the connected service offers, or null when the broker named none.
	 */
	public final Feature[] getAvailableFeatures() {
		synchronized (lock) {
			// This is null until setConnectionInfo runs, or when the broker sent no features
			// array.
			return connectionInfo == null ? null : connectionInfo.features;
		}
	}

	/**
	 * Handed to onConnected; this client gives none.
	 */
	protected Bundle getConnectionHint() {
		return null;
	}

	/**
	 * Called once the broker is bound: asks it for the service.
	 */
	void onPostServiceBinding(int statusCode, Bundle params, int serviceId) {
		// A non-zero binding status skips the broker and posts a ServiceConnector with that
		// status, so the failure reaches the handler.
		if (statusCode != 0) {
			handleConnectionFailure(this, statusCode);
			return;
		}
		// This moves from 2 to 3 only if no other step changed the state meanwhile. The result is
		// ignored, so the request goes out either way.
		compareAndSetState(this, 2, 3, null);
		ServiceBroker broker;
		// The broker is read under serviceBrokerLock, the object getServiceBrokerLock hands out.
		synchronized (serviceBrokerLock) {
			broker = serviceBroker;
		}
		// The InitCallback carries serviceId as its request id. The package name comes from the
		// settings, and the extra args and required features come from the subclass.
		broker.getService(new InitCallback(this, serviceId), serviceId, clientSettings.packageName, getExtraArgs(),
				getRequiredFeatures());
	}

	/**
	 * The broker's answer: the service's binder goes to the handler, which connects it.
	 */
	void handlePostInit(int statusCode, IBinder binder, Bundle params, int requestId) {
		// This runs on the binder thread that got the answer, and posting moves the connect step
		// onto the handler's looper.
		post(new ServiceConnector(this, statusCode, binder, params), requestId);
	}

	protected void onConnectionFailed(ResultStatus status) {
		// connectionResult is written outside lock. setState(1) then clears the service and
		// unbinds.
		connectionResult = status;
		setState(1, null);
	}

	private void post(ClientTask task, int requestId) {
		synchronized (callbackProxies) {
			callbackProxies.add(task);
		}
		// The message has what 1, arg1 the request id and obj the task. handleMessage delivers it
		// because what is not 6.
		handler.sendMessage(handler.obtainMessage(1, requestId, 0, task));
	}

	private void setState(int newState, IInterface newService) {
		// Example: from state 4 with a binding, setState(1, null) stores 1 and null, takes the
		// binding out under lock and unbinds it after the lock is released. setState(3, x) leaves
		// the binding alone.
		GmsServiceConnection unbind = null;
		synchronized (lock) {
			state = newState;
			service = newService;
			if (newState == 1) {
				unbind = connection;
				connection = null;
			}
		}
		if (unbind != null) {
			context.unbindService(unbind);
		}
	}

	static void handleConnectionFailure(GmsClient client, int statusCode) {
		// Failures use the same task type as answers, with a null binder and params, so both are
		// delivered the same way on the handler. The request id is the client's serviceId.
		client.post(new ServiceConnector(client, statusCode, null, null), client.serviceId);
	}

	static boolean compareAndSetState(GmsClient client, int expected, int newState, IInterface service) {
		// setState re-enters lock inside this block, which Java monitors allow, so the check and
		// the change happen as one step. Example: with state 3 and expected 2, this returns false
		// and changes nothing.
		synchronized (client.lock) {
			if (client.state != expected) {
				return false;
			}
			client.setState(newState, service);
			return true;
		}
	}

	static Object getServiceBrokerLock(GmsClient client) {
		return client.serviceBrokerLock;
	}

	static void setServiceBroker(GmsClient client, ServiceBroker broker) {
		client.serviceBroker = broker;
	}

	static void setConnectionInfo(GmsClient client, ConnectionInfo info) {
		synchronized (client.lock) {
			client.connectionInfo = info;
		}
	}

	static void setConnectionResult(GmsClient client, ResultStatus result) {
		client.connectionResult = result;
	}

	static ConnectionCallbacks getConnectionCallbacks(GmsClient client) {
		return client.connectionCallbacks;
	}

	static OnConnectionFailedListener getConnectionFailedListener(GmsClient client) {
		return client.connectionFailedListener;
	}

	static ArrayList<CallbackProxy> getCallbackProxies(GmsClient client) {
		return client.callbackProxies;
	}
}
