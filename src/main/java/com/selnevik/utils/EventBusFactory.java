package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus. Subscribers find their handlers by the EventBus 2.4 method names
 * (onEvent, onEventMainThread, ...).
 */
public class EventBusFactory {
	private static Bus instance;

	/**
	 * EventBus with a delayed post: the event is posted from the main thread after the delay.
	 */
	public static class Bus extends EventBus {
		private final Handler handler = new Handler(Looper.getMainLooper());

		public void postDelayed(final Object event, long delayMillis) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					post(event);
				}
			}, delayMillis);
		}
	}

	public static synchronized Bus getInstance() {
		if (instance == null)
			instance = new Bus();
		return instance;
	}

	public static void postEvent(Object event) {
		getInstance().post(event);
	}
}
