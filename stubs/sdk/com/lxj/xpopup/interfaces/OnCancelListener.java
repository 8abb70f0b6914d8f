// Stand-in for XPopup (com.lxj.xpopup), a popup library no registry here serves: the cancel callback.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
