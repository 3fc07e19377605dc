// Stand-in for the Corona runtime (an engine, not rebuilt here): keeps the runtime listeners and the
// current Corona activity.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
	private static final List<CoronaRuntimeListener> listeners = new ArrayList<>();
	private static CoronaActivity activity;

	private CoronaEnvironment() {
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	static void setCoronaActivity(CoronaActivity current) {
		activity = current;
	}

	static List<CoronaRuntimeListener> getRuntimeListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}
}
