/*
 * Declares a class that holds one private call session field, initially null.
 */
package com.beltatra.ygoth.caas.call;

import com.huawei.rcs.call.CallSession;

public class ACT_CallIncoming{
	private CallSession callSession=null;
}
