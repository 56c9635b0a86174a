package com.garritix.main.li.client.env;

/**
 * Names the engine's processes, services and broadcasts share.
 */
public class EnvConstants {
    /**
     * The engine server's process is "<host>:x"; clone processes are "<host>:p<N>".
     */
    public static final String PROCESS_SUFFIX = ":x";
    public static final String CLONE_PROCESS_INFIX = ":p";

    /**
     * Authority of the server's service provider is "<host>" + this.
     */
    public static final String SERVICE_AUTHORITY_SUFFIX = ".robservice";

    /**
     * Key of the clone manager (ClientManager) in the service registry.
     */
    public static final String APP_SERVICE = "app";

    /**
     * Sent inside the host app when a clone is installed / removed, the package under EXTRA_PACKAGE.
     */
    public static final String ACTION_PACKAGE_ADDED = "com.garritix.main.action.APP_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = "com.garritix.main.action.APP_REMOVED";
    public static final String EXTRA_PACKAGE = "package_name";
}
