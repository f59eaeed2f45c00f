package app.core.util;

import io.reactivex.functions.Consumer;

/** An error consumer that does nothing (for doOnError where the error is handled downstream). */
public final class SwallowErrorConsumer implements Consumer<Throwable> {
    public static final SwallowErrorConsumer INSTANCE = new SwallowErrorConsumer();

    private SwallowErrorConsumer() {
    }

    /**
     * Empty: doOnError still forwards the error downstream after this runs.
     */
    @Override
    public void accept(Throwable throwable) {
    }
}
