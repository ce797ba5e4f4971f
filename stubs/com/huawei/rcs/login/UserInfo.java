/*
 * Stand-in for the calling SDK's sign-in account (com.huawei.rcs.login).
 */
package com.huawei.rcs.login;

public class UserInfo {

    public String countryCode;
    public String username;
    public String password;
}
