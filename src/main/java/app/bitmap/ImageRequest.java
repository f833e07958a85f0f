package app.bitmap;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background job that loads an image: runInBackground runs on a worker thread and its result
 * goes to onResult on the main thread, unless the request was cancelled first.
 */
public abstract class ImageRequest extends AsyncTask<Object, Void, Object> {

    /**
     * Runs requests side by side, as many as the pool allows.
     */
    public static final Executor PARALLEL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    public abstract Object runInBackground(Object[] params);

    public void onResult(Object result) {
    }

    public ImageRequest executeOn(Executor executor, Object... params) {
        executeOnExecutor(executor, params);
        return this;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return runInBackground(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onResult(result);
    }
}
