/*
 * Runs tests in Robolectric with one change to the sandbox class loader. Classes under
 * org.apache.http are left to the normal class path instead of being loaded and instrumented by
 * the sandbox, so the app sees the HttpClient placed first on that path. Every test class here
 * uses this runner through RunWith.
 */
package com.dalritro.ierp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. The Android jar carries a few legacy org.apache.http classes that
 * clash with the served HttpClient the app uses; a phone gives the app one Apache client, so the
 * sandbox takes that package from the class path, where HttpClient comes first.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the default configuration, so all other instrumentation rules stay as they
        // are.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
