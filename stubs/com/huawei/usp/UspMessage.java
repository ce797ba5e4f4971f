/*
 * Stand-in for the calling SDK's USP message (com.huawei.usp): a message number with its
 * addressing and its numbered fields. send() hands it to the far end, which plays the server.
 */
package com.huawei.usp;

import com.huawei.rcs.call.FarEnd;

import java.util.HashMap;
import java.util.Map;

public class UspMessage {

    final int moduleId;
    private final int srcResId;
    private final int dstResId;
    private final int msg;
    private final Map<Integer, Object> fields = new HashMap<Integer, Object>();

    public UspMessage(int instanceId, int moduleId, int srcResId, int dstResId, int msg) {
        this.moduleId = moduleId;
        this.srcResId = srcResId;
        this.dstResId = dstResId;
        this.msg = msg;
    }

    public int getMsg() {
        return msg;
    }

    public int getSrcResId() {
        return srcResId;
    }

    public int getDstResId() {
        return dstResId;
    }

    public int addUint(int field, int value) {
        fields.put(field, value);
        return 0;
    }

    public int addString(int field, String value) {
        fields.put(field, value);
        return 0;
    }

    public int getUint(int field, int defaultValue) {
        Object value = fields.get(field);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String getString(int field) {
        Object value = fields.get(field);
        return value instanceof String ? (String) value : null;
    }

    public int send() {
        return FarEnd.receive(this);
    }
}
