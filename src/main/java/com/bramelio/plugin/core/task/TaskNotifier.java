/*
 * Callback through which a running task reports its current status as free text.
 */
package com.bramelio.plugin.core.task;

/** Told what a running task is doing. */
public interface TaskNotifier {
    void updateStatus(String status);
}
