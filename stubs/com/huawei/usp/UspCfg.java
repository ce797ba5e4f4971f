/*
 * Stand-in for the calling SDK's USP configuration store (com.huawei.usp): keeps every value by
 * instance, module, key and, for array items, index.
 */
package com.huawei.usp;

import java.util.HashMap;
import java.util.Map;

public class UspCfg {

    private static final Map<String, Object> values = new HashMap<String, Object>();

    private final int instanceId;
    private final int moduleId;

    public UspCfg(int instanceId, int moduleId) {
        this.instanceId = instanceId;
        this.moduleId = moduleId;
    }

    public int setUint(int key, int value) {
        return setUint(instanceId, moduleId, key, value);
    }

    public int setString(int key, String value) {
        return setString(instanceId, moduleId, key, value);
    }

    static void clear() {
        values.clear();
    }

    private static String item(int instanceId, int moduleId, int key, int index) {
        return instanceId + "/" + moduleId + "/" + key + "/" + index;
    }

    private static int getUint(String item) {
        Object value = values.get(item);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static String getString(String item) {
        Object value = values.get(item);
        return value instanceof String ? (String) value : null;
    }

    public static int setPolicy(int instanceId, int moduleId, int key, char policy) {
        values.put(item(instanceId, moduleId, key, -1) + "/policy", policy);
        return 0;
    }

    public static int setUint(int instanceId, int moduleId, int key, int value) {
        values.put(item(instanceId, moduleId, key, -1), value);
        return 0;
    }

    public static int setString(int instanceId, int moduleId, int key, String value) {
        values.put(item(instanceId, moduleId, key, -1), value);
        return 0;
    }

    public static int getUint(int instanceId, int moduleId, int key) {
        return getUint(item(instanceId, moduleId, key, -1));
    }

    public static String getString(int instanceId, int moduleId, int key) {
        return getString(item(instanceId, moduleId, key, -1));
    }

    public static int arraySetUint(int instanceId, int moduleId, int key, int index, int value) {
        values.put(item(instanceId, moduleId, key, index), value);
        return 0;
    }

    public static int arraySetString(int instanceId, int moduleId, int key, int index, String value) {
        values.put(item(instanceId, moduleId, key, index), value);
        return 0;
    }

    public static int arrayGetUint(int instanceId, int moduleId, int key, int index) {
        return getUint(item(instanceId, moduleId, key, index));
    }

    public static String arrayGetString(int instanceId, int moduleId, int key, int index) {
        return getString(item(instanceId, moduleId, key, index));
    }
}
