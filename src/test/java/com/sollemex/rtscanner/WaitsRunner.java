package com.sollemex.rtscanner;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric runner that hands Thread.sleep, called in the classes of @Config(instrumentedPackages),
 * to Waits: the test sees each wait asked for and ends it, so long waits take no time.
 */
public class WaitsRunner extends RobolectricTestRunner {

    public WaitsRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Keeps Robolectric's own interceptors and adds Waits.
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new Waits());
        return interceptors;
    }

    public static class Waits extends Interceptor {
        /** The milliseconds of each wait begun. */
        public static final BlockingQueue<Long> asked = new LinkedBlockingQueue<>();
        /** A release ends one wait. */
        public static final Semaphore ends = new Semaphore(0);

        public Waits() {
            // Intercepts Thread.sleep in instrumented classes.
            super(new MethodRef(Thread.class, "sleep"));
        }

        /**
         * Records the time asked for, then blocks until a test releases ends. The time itself is
         * never slept, and each release ends one wait.
         */
        public static void sleep(long millis) throws InterruptedException {
            asked.add(millis);
            // A release made before the wait begins is kept, so that wait ends at once.
            ends.acquire();
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // On this path the sleep returns the default value at once, without being recorded.
            return returnDefaultValue(signature);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Looked up by the call's own type, so sleep(long) matches this sleep(long). Other
            // overloads find no method.
            return MethodHandles.lookup().findStatic(Waits.class, "sleep", type);
        }
    }
}
