// Stand-in for JsBridge (com.github.lzyzsd.jsbridge), a WebView JS bridge library no registry here serves:
// receives the answer of the other side.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
