// Stand-in for Google Play services' PendingResult. The in-process data layer completes every call
// at once, so the result is already there: setResultCallback delivers it on the calling thread and
// await returns it.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
