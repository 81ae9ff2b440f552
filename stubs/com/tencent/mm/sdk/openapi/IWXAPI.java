// Stand-in for the old WeChat SDK's API handle, which no registry serves: the two checks the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();
}
