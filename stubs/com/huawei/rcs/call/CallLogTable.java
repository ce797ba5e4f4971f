/*
 * Stand-in for the calling SDK's call-log table description (com.huawei.rcs.call): the address
 * of the call log that RichAddressBookProvider serves.
 */
package com.huawei.rcs.call;

import android.net.Uri;

public final class CallLogTable {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(RichAddressBookProvider.getBaseUri(), "calllog");

    private CallLogTable() {
    }
}
