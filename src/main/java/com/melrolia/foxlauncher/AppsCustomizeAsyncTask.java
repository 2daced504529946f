/*
 * Runs the two callbacks of an AsyncTaskPageData in order: the first on a pool thread and the
 * second on the UI thread, or both at once through runNow, which passes a null task.
 */
package com.melrolia.foxlauncher;

import android.os.AsyncTask;

/**
 * Prepares the data of a page of the all-apps pane off the UI thread, then hands it back on the
 * UI thread. A cancelled task hands nothing back.
 */
class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    /** Runs the data's callbacks one after the other at once, on the calling thread. */
    static void runNow(AsyncTaskPageData data) {
        // The task argument is null here, so mAddIcons' removal of it from the running tasks
        // removes nothing.
        data.doInBackgroundCallback.run(null, data);
        data.postExecuteCallback.run(null, data);
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        // AsyncTask never calls onPostExecute once cancel has been called, which is how a
        // cancelled page hands nothing back.
        result.postExecuteCallback.run(this, result);
    }
}
