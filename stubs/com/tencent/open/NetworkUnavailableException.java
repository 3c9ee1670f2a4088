// Stand-in for the Tencent open SDK (com.tencent.open): no network for a graph request.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
