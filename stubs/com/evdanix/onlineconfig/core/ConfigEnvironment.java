// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.core;

/**
 * The server environment the config is read for: 1 test, 2 pre-release, 3 release. The stand-in's
 * ConfigManager reads only the server the setting torvofen.server names, so the choice changes nothing.
 */
public class ConfigEnvironment {

    public static void setEnvironment(int env) {
    }
}
