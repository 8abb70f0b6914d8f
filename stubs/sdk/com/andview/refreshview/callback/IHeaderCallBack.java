// Stand-in for XRefreshView (com.andview.refreshview), a pull-to-refresh library no registry here serves:
// what a custom header view implements to follow the pull.
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    /** Pulled less than the header's height, or back at rest. */
    void onStateNormal();

    /** Pulled past the header's height: releasing now refreshes. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    /** headerMovePercent: shown height / header height; offsetY: shown height in px; deltaY: change since last move. */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);
}
