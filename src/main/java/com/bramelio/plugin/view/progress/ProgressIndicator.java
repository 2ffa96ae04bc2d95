/*
 * Takes a task's progress as a value measured against a settable maximum.
 */
package com.bramelio.plugin.view.progress;

/** A view that shows how far a task has come. */
public interface ProgressIndicator {
    void setMax(int max);

    void setProgress(int progress);
}
