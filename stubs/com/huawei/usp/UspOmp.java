/*
 * Stand-in for the calling SDK's OMP module (com.huawei.usp): its login plugins, its resource ids
 * and the callback that receives its messages.
 */
package com.huawei.usp;

import java.util.HashSet;
import java.util.Set;

public final class UspOmp {

    private static final int MODULE_ID = 69;

    private static final Set<Integer> plugins = new HashSet<Integer>();
    private static final Set<Integer> objects = new HashSet<Integer>();
    private static int lastObjectId = 0;

    private UspOmp() {
    }

    static void clear() {
        plugins.clear();
        objects.clear();
    }

    public static int initial() {
        return 0;
    }

    public static int destroy() {
        clear();
        return UspSys.registerCallBack(MODULE_ID, null);
    }

    public static int setCallback(UspSysCb callback) {
        return UspSys.registerCallBack(MODULE_ID, callback);
    }

    /**
     * 0 when the plugin was added, 1 when one of that priority is there already.
     */
    public static int loginAddPlugin(int priority) {
        return plugins.add(priority) ? 0 : 1;
    }

    /**
     * 0 when the plugin was removed, 1 when none of that priority is there.
     */
    public static int loginRmvPlugin(int priority) {
        return plugins.remove(priority) ? 0 : 1;
    }

    public static int objAlloc(int instanceId, int srcResId) {
        objects.add(++lastObjectId);
        return lastObjectId;
    }

    /**
     * 0 when the resource was freed, 1 when it was not allocated.
     */
    public static int objFree(int resId) {
        return objects.remove(resId) ? 0 : 1;
    }
}
