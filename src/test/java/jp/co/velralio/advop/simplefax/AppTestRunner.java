package jp.co.velralio.advop.simplefax;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, as each run on the device is a new app process: the app keeps
 * process-wide singletons (FaxService, the dispatchers, the state machine's holders).
 */
public class AppTestRunner extends RobolectricTestRunner {

    /** Runners made so far: a test run again (surefire's rerun) gets a new runner, and so a new process. */
    private static final AtomicInteger sRunners = new AtomicInteger();

    private final int mRunner = sRunners.incrementAndGet();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // A package name of its own gives the test a configuration, and so a sandbox, of its own.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("process" + mRunner + "." + method.getDeclaringClass().getSimpleName() + "." + method.getName())
                .build();
    }
}
