/*
 * Runs tests in a Robolectric sandbox whose class loader defines the classes of com.sun.pdfview
 * itself, instead of handing them on as it does for other com.sun names. All other classes load as
 * Robolectric's loader would. The runner swaps only the sandbox builder in the default injector
 * and keeps the default instrumentor and shadow providers.
 */
package com.bixolon.printer.android;

import java.io.IOException;
import java.io.InputStream;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.util.inject.Injector;

/**
 * Robolectric leaves every com.sun.* class to the JVM's class loader, outside its sandbox, where
 * the PDF library's classes (package com.sun.pdfview) would see other android.graphics classes
 * than the SDK does. This runner's sandbox loads that package itself.
 */
public class PdfLibraryTestRunner extends RobolectricTestRunner {

	public PdfLibraryTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass, injector());
	}

	private static Injector injector() {
		// A separate default injector supplies the instrumentor and shadow providers that every
		// sandbox built here shares.
		final Injector base = defaultInjector().build();
		SandboxManager.SandboxBuilder builder = (config, runtimeSdk, compileSdk, resourcesMode, sqliteMode) -> new AndroidSandbox(runtimeSdk,
				compileSdk, resourcesMode, new AndroidSandbox.TestEnvironmentSpec(),
				new SandboxClassLoader(config, runtimeSdk, base.getInstance(ClassInstrumentor.class)), base.getInstance(ShadowProviders.class), sqliteMode);
		return defaultInjector().bind(SandboxManager.SandboxBuilder.class, builder).build();
	}

	static class SandboxClassLoader extends AndroidSandbox.SdkSandboxClassLoader {

		SandboxClassLoader(InstrumentationConfiguration config, Sdk runtimeSdk, ClassInstrumentor classInstrumentor) {
			super(config, runtimeSdk, classInstrumentor);
		}

		@Override
		public Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith("com.sun.pdfview.")) {
				return super.loadClass(name, resolve);
			}
			// Locking per name keeps two threads from defining the same class twice, which
			// defineClass would refuse with an error.
			synchronized (getClassLoadingLock(name)) {
				Class<?> loaded = findLoadedClass(name);
				if (loaded != null) {
					return loaded;
				}
				// The bytes come from the parent loader's resources and are defined exactly as
				// read, without passing through the instrumentor. A missing resource or a read
				// failure becomes ClassNotFoundException.
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					if (in == null) {
						throw new ClassNotFoundException(name);
					}
					byte[] bytes = in.readAllBytes();
					return defineClass(name, bytes, 0, bytes.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
	}
}
