/*
 * Public alias of the task-description delegate interface, adding no members.
 */
package com.robot.ui.inf;

import com.garritix.main.li.client.hook.delegate.TaskDescriptionDelegate;

public interface LibTaskDescriptionProxy extends TaskDescriptionDelegate {
}
