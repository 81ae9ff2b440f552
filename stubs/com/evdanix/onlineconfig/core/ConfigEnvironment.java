// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.core;

/**
 * The server environment the config is read for: 1 test, 2 pre-release, 3 release.
 */
public class ConfigEnvironment {

    private static int environment = 3;

    public static void setEnvironment(int env) {
        environment = env;
    }

    public static int getEnvironment() {
        return environment;
    }
}
