/*
 * Stand-in for the calling SDK's default TLS helper (com.huawei.rcs.tls). The stand-in engine opens
 * no connection, so the helper holds nothing.
 */
package com.huawei.rcs.tls;

public class DefaultTlsHelper {
}
