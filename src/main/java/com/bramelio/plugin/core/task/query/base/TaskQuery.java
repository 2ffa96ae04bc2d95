package com.bramelio.plugin.core.task.query.base;

import com.bramelio.plugin.core.task.dto.TaskMessage;

/**
 * Runs a query task from any number of string parameters and returns its TaskMessage.
 */
public interface TaskQuery {
    TaskMessage query(String... params);
}
