/*
 * Runs File.delete for each path on a background thread and hands one combined result to
 * DeleteCallback on the main thread; a null callback drops the result.
 */
package com.elrizo.AliaBhattSongs;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports on the main thread whether it is gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteCallback {
        void onDeleteResult(boolean deleted);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * True when every given file was deleted.
     */
    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;

        // &= does not short-circuit, so every path is tried even after a failure; a file that is
        // already missing counts as not deleted, and no paths at all gives true.
        for (String path : paths) deleted &= new File(path).delete();

        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (callback != null) callback.onDeleteResult(deleted);
    }
}
