// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.core;

/**
 * The server environment the config is read for: 1 test, 2 pre-release, 3 release. The stand-in reads
 * no config server (ConfigManager answers from local settings), so the choice changes nothing.
 */
public class ConfigEnvironment {

    public static void setEnvironment(int env) {
    }
}
