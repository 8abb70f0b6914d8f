// Stand-in for Luban (top.zibin.luban), an image compression library no registry here serves:
// the result callbacks, called on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
