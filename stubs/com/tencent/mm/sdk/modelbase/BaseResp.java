// Stand-in for the WeChat SDK (a billing service, not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 paid, -1 failed, -2 cancelled by the user */
    public int errCode;

    public abstract int getType();
}
