// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), a WebView JS bridge library no registry here serves:
// a native handler that the page calls by name; its answer goes back through the function.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
