// Stand-in for the WeChat SDK (its package is not served here; the WeChat client is not on these machines): a request to the client.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
}
