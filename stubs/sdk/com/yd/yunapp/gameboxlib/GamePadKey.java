// Stand-in for the vendor cloud-phone SDK's GamePadKey: the navigation keys of the remote phone.
package com.yd.yunapp.gameboxlib;

import android.view.KeyEvent;

public enum GamePadKey {
    GAMEPAD_BACK(KeyEvent.KEYCODE_BACK), GAMEPAD_HOME(KeyEvent.KEYCODE_HOME), GAMEPAD_MENU(KeyEvent.KEYCODE_MENU);

    final int keyCode;

    GamePadKey(int keyCode) {
        this.keyCode = keyCode;
    }
}
