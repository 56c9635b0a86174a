package com.garritix.main.li.client.stub;

/**
 * The host app as the engine knows it. hostPackageName is set to the running package when the
 * engine starts; HOST_PACKAGE is the host as released (the 32-bit helper watches for it).
 */
public class HostInfo {
    public static final String HOST_PACKAGE = "com.garritix.robot";
    public static final String HELPER_PACKAGE = "com.garritix.robot.arm32";
    public static String hostPackageName = HOST_PACKAGE;
    public static String appId = HOST_PACKAGE;
    /**
     * Range [stubIdStart, stubIdEnd) of ids that belong to the stub components; empty until
     * something assigns it.
     */
    public static int stubIdStart;
    public static int stubIdEnd;
    public static boolean enableIoRedirect;
    public static boolean enableInnerShortcut;
    /**
     * Number of each kind of numbered stub component in the manifest (ProxyActivity$Activity0..,
     * ProxyDialog$Dialog0.., ServiceProxy$P0..), one process ":p<N>" per number.
     */
    public static final int STUB_COUNT = 50;
}
