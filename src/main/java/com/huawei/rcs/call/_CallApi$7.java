/*
 * Runnable that first stops the end tone and then restores the audio state.
 */
package com.huawei.rcs.call;

final class _CallApi$7 implements Runnable {

    @Override
    public final void run() {
        _CallApi.stopEndTone();
        _CallApi.restoreAudioState();
    }
}
