/*
 * Manages a client link to a remote controller service through a shared ConnectionState. The
 * constructor detaches any listener already registered with the service, installs a new
 * ControllerListener and Handler in that state, and registers again. init starts and binds the
 * service once. onResume and onPause replace or halt the worker, store an activity state, push it
 * to the service with a raw binder transaction, and re-register. exit halts the worker,
 * unregisters both listeners and unbinds. The worker field is assigned only in init or onResume,
 * so one of them must run before onPause or exit.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

public class ControllerConnection {
	public ControllerWorker worker;
	public boolean connected;
	public boolean lowPower;
	public boolean paused;
	public boolean ready;
	public final ConnectionState connection;

	/**
	 * The old listener is unregistered with the activityState still in the connection, before the
	 * new listener and handler replace it, so the service is not left holding a listener this
	 * state no longer refers to.
	 */
	public ControllerConnection(ConnectionState connection, Context context) {
		this.connection = connection;
		ControllerListener listener = new ControllerListener(this, context);
		Handler handler = new Handler();
		tz service = connection.service;
		if (service != null) {
			try {
				com.bda.controller.b controllerListener = connection.controllerListener;
				byte activityState = connection.activityState;
				((ControllerServiceProxy) service).unregisterListener(controllerListener, activityState);
			} catch (RemoteException e) {}
		}
		connection.listener = listener;
		connection.handler = handler;
		connection.registerListeners();
	}

	public void exit() {
		// Needs a worker from init or onResume, or this throws NullPointerException.
		worker.halt();
		ConnectionState connection = this.connection;
		tz service = connection.service;
		if (service != null) {
			try {
				com.bda.controller.b controllerListener = connection.controllerListener;
				byte activityState = connection.activityState;
				((ControllerServiceProxy) service).unregisterListener(controllerListener, activityState);
			} catch (RemoteException e) {}
		}
		// Clearing listener and handler before registerListeners lets that call see the detached
		// state.
		connection.listener = null;
		connection.handler = null;
		connection.registerListeners();
		tz stateService = connection.service;
		if (stateService != null) {
			try {
				StateListenerStub stateListener = connection.stateListener;
				byte activityState = connection.activityState;
				((ControllerServiceProxy) stateService).unregisterStateListener(stateListener, activityState);
			} catch (RemoteException e) {}
		}
		// Resetting bound lets a later init bind the service again.
		if (connection.bound) {
			connection.context.unbindService(connection.serviceConnection);
			connection.bound = false;
		}
	}

	/**
	 * Returns 0 both when the service is not connected yet and when the remote call fails, so
	 * callers cannot tell those apart from a real 0 state.
	 */
	public int getState(int action) {
		tz service = connection.service;
		if (service != null) {
			try {
				return ((ControllerServiceProxy) service).getState(action);
			} catch (RemoteException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * The worker is created but not started; onResume replaces it with a started one. The bound
	 * flag stops repeated init from binding twice.
	 */
	public void init() {
		worker = new ControllerWorker(0);
		ConnectionState connection = this.connection;
		Context context = connection.context;
		if (!connection.bound) {
			// The service is looked up by the interface's class name.
			Intent intent = new Intent(tz.class.getName());
			context.startService(intent);
			context.bindService(intent, connection.serviceConnection, Context.BIND_AUTO_CREATE);
			connection.bound = true;
		}
	}

	public void onPause() {
		worker.halt();
		ConnectionState connection = this.connection;
		// Stored in the shared state, which the constructor and exit later pass to the unregister
		// calls.
		connection.activityState = 6;
		tz service = connection.service;
		if (service != null) {
			try {
				ControllerServiceProxy proxy = (ControllerServiceProxy) service;
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Tells the service about the new activity state.
					parcel.writeInterfaceToken("com.bda.controller.IControllerService");
					parcel.writeInt(1);
					parcel.writeInt(6);
					proxy.remote.transact(9, parcel, reply, 0);
					reply.readException();
				} finally {
					// The finally block recycles both parcels even when transact or readException
					// throws.
					reply.recycle();
					parcel.recycle();
				}
			} catch (RemoteException e) {}
		}
		connection.registerListeners();
	}

	public void onResume() {
		(worker = new ControllerWorker(0)).start();
		ConnectionState connection = this.connection;
		// Set before the transaction so the shared state holds the new value even if the service
		// is not connected.
		connection.activityState = 5;
		tz service = connection.service;
		if (service != null) {
			try {
				ControllerServiceProxy proxy = (ControllerServiceProxy) service;
				Parcel parcel = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// Tells the service about the new activity state.
					parcel.writeInterfaceToken("com.bda.controller.IControllerService");
					parcel.writeInt(1);
					parcel.writeInt(5);
					proxy.remote.transact(9, parcel, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					parcel.recycle();
				}
			} catch (RemoteException e) {}
		}
		connection.registerListeners();
	}
}
