// Stand-in for XRefreshView (com.andview.refreshview), a pull-to-refresh library no registry here serves:
// a FrameLayout around one content view; pulling down while the content is at its top reveals the header,
// and releasing past the header's height starts a refresh until stopRefresh().
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

public class XRefreshView extends FrameLayout {
    public boolean mPullRefreshing;
    private View mHeader;
    private XRefreshViewListener mListener;
    private boolean mMoveForHorizontal;
    private int mPinnedTime;
    private float mDownX, mDownY, mLastY;
    private int mOffset;
    private boolean mDragging;
    private final int mTouchSlop;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Loading more at the bottom is not offered by this stand-in; the flag is kept only. */
    public void setPullLoadEnable(boolean enable) {
    }

    /** How long (ms) the header stays after stopRefresh() before it slides away. */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /** The header should implement IHeaderCallBack to follow the states. */
    public void setCustomHeaderView(View header) {
        if (mHeader != null) {
            removeView(mHeader);
        }
        mHeader = header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        moveTo(0);
    }

    /** true: a mostly horizontal drag is left to the content (e.g. a horizontal list). */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh(boolean success) {
        if (!mPullRefreshing) {
            return;
        }
        mPullRefreshing = false;
        if (mHeader instanceof IHeaderCallBack) {
            ((IHeaderCallBack) mHeader).onStateFinish(success);
        }
        postDelayed(() -> {
            if (!mPullRefreshing && !mDragging) {
                moveTo(0);
                if (mHeader instanceof IHeaderCallBack) {
                    ((IHeaderCallBack) mHeader).onStateNormal();
                }
            }
        }, mPinnedTime);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeader) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(mOffset);
    }

    /** Shows offset px of the header and pushes the content down as much. */
    private void moveTo(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        if (mHeader != null) {
            mHeader.setTranslationY(offset - headerHeight());
            if (mHeader instanceof IHeaderCallBack && delta != 0 && headerHeight() > 0) {
                ((IHeaderCallBack) mHeader).onHeaderMove((double) offset / headerHeight(), offset, delta);
            }
        }
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    /** A downward drag (not a mostly horizontal one when so set) while the content is at its top starts a pull. */
    private void startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
            return;
        }
        View content = content();
        if (mHeader != null && !mPullRefreshing && dy > mTouchSlop
                && (content == null || !content.canScrollVertically(-1))) {
            mDragging = true;
            mLastY = ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                startDrag(ev);
            }
            return ev.getActionMasked() != MotionEvent.ACTION_UP && mHeader != null && !mPullRefreshing;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = Math.max(0, mOffset + (int) ((ev.getY() - mLastY) / 2));
                mLastY = ev.getY();
                moveTo(offset);
                if (mHeader instanceof IHeaderCallBack) {
                    if (offset >= headerHeight()) {
                        ((IHeaderCallBack) mHeader).onStateReady();
                    } else {
                        ((IHeaderCallBack) mHeader).onStateNormal();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mOffset >= headerHeight() && headerHeight() > 0) {
                    moveTo(headerHeight());
                    mPullRefreshing = true;
                    if (mHeader instanceof IHeaderCallBack) {
                        ((IHeaderCallBack) mHeader).onStateRefreshing();
                    }
                    if (mListener != null) {
                        mListener.onRefresh(true);
                    }
                } else {
                    moveTo(0);
                    if (mHeader instanceof IHeaderCallBack) {
                        ((IHeaderCallBack) mHeader).onStateNormal();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
