package com.belvonor.cloudphone.baidu.view.loadmore;

public enum LoadMoreMode {

    /**
     * To do 'Click to load More'
     */
    CLICK,

    /**
     * To load More when you scroll down to the bottom
     */
    SCROLL;

    /**
     * Maps an int to a specific mode.
     *
     * @param modeInt - int to map a Mode to
     * @return Mode that modeInt maps to, or CLICK by default.
     */
    static LoadMoreMode mapIntToValue(int modeInt) {
        // Only 1 gives SCROLL. 0 and any other int, such as -1 or 2, fall through to CLICK.
        switch (modeInt) {
            default:
            case 0:
                return CLICK;

            case 1:
                return SCROLL;
        }
    }
}
