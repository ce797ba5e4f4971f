/*
 * Stand-in for the calling SDK's USP system layer (com.huawei.usp): the operating-system side that
 * the native engine posts its messages through. UspOsAndroid implements it.
 */
package com.huawei.usp;

public interface UspSysInterface {

    /**
     * Posts a message for the module id to the application's main thread; 0 when it was queued.
     */
    int sendMessage(int id, Object object);

    void loadThirdLibrary();

    String getLibIgnore();

    String getLibPath();
}
