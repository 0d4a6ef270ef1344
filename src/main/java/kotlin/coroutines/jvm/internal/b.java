package kotlin.coroutines.jvm.internal;

import kotlin.coroutines.Continuation;

/**
 * Base of the project's suspend lambdas: holds the continuation that receives the lambda's
 * result, or null for a lambda not yet bound to a call.
 */
public abstract class b {
    private final Continuation<Object> completion;

    public b(Continuation<Object> completion) {
        this.completion = completion;
    }

    public final Continuation<Object> getCompletion() {
        return completion;
    }
}
