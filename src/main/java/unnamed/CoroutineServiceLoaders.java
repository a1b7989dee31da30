/*
 * Each method constructs one Android coroutine implementation and returns it as a one-element
 * iterator, converting any construction failure into ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class CoroutineServiceLoaders {  

	public static Iterator<MainDispatcherFactory> loadDispatcherFactories() {
		try {
			MainDispatcherFactory factory = new AndroidDispatcherFactory();
			// Arrays.asList wraps just this instance, so callers iterating see exactly one
			// factory.
			return Arrays.asList(factory).iterator();
		} catch (Throwable e) {
			// ServiceConfigurationError is the error ServiceLoader raises for an unusable
			// provider, and the cause is kept for diagnosis.
			throw new ServiceConfigurationError(e.getMessage(), e);
		}
	}
	
	public static Iterator<CoroutineExceptionHandler> loadExceptionHandlers() {
		try {
			CoroutineExceptionHandler handler = new AndroidExceptionPreHandler();
			return Arrays.asList(handler).iterator();
		} catch (Throwable e) {
			throw new ServiceConfigurationError(e.getMessage(), e);
		}
	}
}
