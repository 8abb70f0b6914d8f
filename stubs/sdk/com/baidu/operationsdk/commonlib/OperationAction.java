// Stand-in for Baidu operationsdk's OperationAction: only named as a message type in DeviceControl's signatures.
package com.baidu.operationsdk.commonlib;

public enum OperationAction {
}
