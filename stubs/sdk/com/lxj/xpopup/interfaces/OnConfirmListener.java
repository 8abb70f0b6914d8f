// Stand-in for XPopup (com.lxj.xpopup), a popup library no registry here serves: the confirm callback.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
