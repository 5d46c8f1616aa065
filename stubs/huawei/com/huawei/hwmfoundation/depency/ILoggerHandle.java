// Stand-in for the HUAWEI meeting SDK's ILoggerHandle: not the real SDK. Tells the SDK where to keep its logs.
package com.huawei.hwmfoundation.depency;

public interface ILoggerHandle {
    String getLogPath();
}
