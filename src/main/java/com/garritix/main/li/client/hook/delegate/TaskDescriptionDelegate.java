package com.garritix.main.li.client.hook.delegate;

/**
 * Label and icon of a clone's recent-task entry (LibTaskDescriptionProxy exposes it to the app).
 */
public interface TaskDescriptionDelegate {
}
