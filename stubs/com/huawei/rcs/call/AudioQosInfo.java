/*
 * Stand-in for the calling SDK's audio quality figures (com.huawei.rcs.call). The stand-in engine
 * measures no audio, so it holds no figure; VideoQosInfo builds on it.
 */
package com.huawei.rcs.call;

import java.io.Serializable;

public class AudioQosInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
