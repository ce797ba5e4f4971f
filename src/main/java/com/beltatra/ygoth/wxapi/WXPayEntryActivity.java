package com.beltatra.ygoth.wxapi;

/**
 * 在支持第三方支付的activity回调中处理微信返回的数据
 */
public class WXPayEntryActivity extends EntryActivity {

}
