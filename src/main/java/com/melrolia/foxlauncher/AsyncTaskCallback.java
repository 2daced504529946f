/*
 * Callback run with an apps-customize async task and its page data.
 */
package com.melrolia.foxlauncher;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
