/*
 * Holds one process-wide static Context and a single Otto event bus that accepts posts and
 * registrations from any thread. Callers register subscribers and post events, and any exception
 * thrown while posting is discarded.
 */
package com.obsavan.fifa14tracker;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class ApplicationContext {

	public static Context getContext() {
		return _context;
	}

	public static void setContext(Context context) {
		_context = context;
	}

	private static Context _context;

	private final static Bus _bus = new Bus(ThreadEnforcer.ANY);
	

	public static void PostBusEvent(Object eventObj) {
		try
		{
			_bus.post(eventObj);
		}
		catch(Exception ex)
		{
			
		}
	}

	public static void RegisterForBus(Object obj) {
		_bus.register(obj);
	}

	public static void UnRegisterForBus(Object obj) {
		_bus.unregister(obj);
	}

}
