/*
 * Stand-in for the calling SDK's sign-in options (com.huawei.rcs.login).
 */
package com.huawei.rcs.login;

public class LoginCfg {

    public boolean isAutoLogin;
    public boolean isRememberPassword;
    public boolean isVerified;
}
