package com.fenvimex.platform;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.OutsideServer;

/**
 * Robolectric with the outside-world stand-in running outside the sandbox, shared by every test,
 * and with Apache HttpClient 4.5 taken whole from the class path: android-all holds a few older
 * org.apache.http classes that do not fit it. The tests reach the chat stand-in through
 * Java-WebSocket, which is shared with it for that.
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// Runs whenever a test class's runner is made. If it fails, the whole class is
			// reported as not runnable.
			OutsideServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes in these packages are loaded outside the sandbox, so the server, and the tests
		// through the websocket client, see the same classes and static state in every test.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("stubserver.")
				.doNotAcquirePackage("org.java_websocket.").build();
	}
}
