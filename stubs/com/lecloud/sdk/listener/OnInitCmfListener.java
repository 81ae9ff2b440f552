// Stand-in for the LeCloud player SDK: a vendor renderer that no package registry serves.
package com.lecloud.sdk.listener;

/**
 * Start-up callbacks of the player core, all without arguments.
 */
public interface OnInitCmfListener {

    void onCdeStartSuccess();

    void onCdeStartFail();

    void onCmfCoreInitSuccess();

    void onCmfCoreInitFail();

    void onCmfDisconnected();
}
