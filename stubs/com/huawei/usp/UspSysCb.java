/*
 * Stand-in for the calling SDK's USP system layer (com.huawei.usp): the callback through which a
 * module receives the engine's messages.
 */
package com.huawei.usp;

public interface UspSysCb {

    int onRecvMsg(UspMessage uspMsg);
}
