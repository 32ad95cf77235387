// Stand-in for the WeChat SDK (a billing service, not rebuilt).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;
}
