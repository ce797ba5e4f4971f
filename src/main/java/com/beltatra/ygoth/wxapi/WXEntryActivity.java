package com.beltatra.ygoth.wxapi;

/**
 * 微信请求回调的Activity
 *
 */
public class WXEntryActivity extends EntryActivity {}
