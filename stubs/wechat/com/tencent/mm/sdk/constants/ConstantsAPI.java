// Stand-in for the old WeChat SDK's ConstantsAPI (com.tencent.mm.sdk.constants): the command types of requests and responses.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    /**
     * Only two of the SDK's command types are defined here.
     */
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
