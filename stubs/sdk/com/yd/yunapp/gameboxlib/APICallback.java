// Stand-in for the vendor cloud-phone SDK's APICallback: the answer of an SDK call with its code.
package com.yd.yunapp.gameboxlib;

public interface APICallback<T> {
    void onAPICallback(T result, int code);
}
