package com.rentevik.flashpoint.server;

import com.rentevik.flashpoint.BuildConfig;

/**
 * The DataPoint servers the app talks to and the API path segments that its URLs are built with.
 */
public class Server {

    /**
     * The failover list, in order of preference; the same list as BuildConfig.PRIMARY_SERVERS.
     */
    public static String[] primaryServers = BuildConfig.PRIMARY_SERVERS;

    /**
     * Milliseconds to wait before a failed call is tried on the next server.
     */
    public static long failoverWaitBetweenCalls = 1000;

    /**
     * Path of the FlashPoint API under a server's root, ending with "/".
     */
    public static String quickVerFP = "APIAPPS/flashpoint/" + BuildConfig.FP_API_VERSION + "/";

    /**
     * Path of the ControlPoint API under a server's root, without a trailing "/".
     */
    public static String controlPoint_quickVer = "APIAPPS/ControlPoint/v016";
}
