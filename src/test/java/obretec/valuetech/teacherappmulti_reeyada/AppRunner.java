package obretec.valuetech.teacherappmulti_reeyada;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import schoolbackend.SchoolBackend;

/**
 * Robolectric runner that starts the backend replacement once per JVM, outside the sandboxes, and
 * points Config.ip at it through the "school.backend" setting before the app's classes load.
 */
public class AppRunner extends RobolectricTestRunner {
    public static SchoolBackend backend;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppRunner.class) {
            if (backend == null) {
                try {
                    backend = new SchoolBackend();
                    backend.start(0);
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
                System.setProperty("school.backend", backend.url());
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // one backend for every sandbox: its classes come from the runner's class loader
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("schoolbackend").doNotAcquireClass(AppRunner.class.getName()).build();
    }
}
