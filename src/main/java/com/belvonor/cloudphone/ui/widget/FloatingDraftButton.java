/*
 * Draws a draggable round floating button and handles its touches. onDraw paints three layers:
 * centred text, then an optional icon bitmap, then two concentric circles with a network image on
 * top, drawn when such an image is current and isNetwork is set. startAnimator runs an endless
 * one-second cycle that steps through three network images and redraws, and stopAnimator cancels
 * it. onTouch tells a tap from a drag using the touch slop, moves the view by translation while
 * dragging, and on release snaps it to the nearest edge of its parent.
 */
package com.belvonor.cloudphone.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.utils.ScreenUtil;

public class FloatingDraftButton extends View implements View.OnTouchListener {
    private static final String TAG = "FloatingDraftButton";

    //绘制相关变量
    private Bitmap floatBitmap;
    /**
     * Each paint serves one layer: mPaint the text, bitPaint the icon, circlePaint the outer ring,
     * paint the inner circle and netPaint the network image.
     */
    private Paint bitPaint, paint, circlePaint,netPaint, mPaint;
    /**
     * Colours are kept as strings and passed to Color.parseColor in onDraw, so they must be in a
     * form it accepts, such as the #RRGGBB constants below.
     */
    private String circleColor = GREEN;
    private String ringColor = LIGHT_GREEN;
    private String mText = "";

    private ValueAnimator valueAnimator;//动画相关

    //要转换成的大小，单位dp
    int viewSize = 48;
    int floatBitmapWidth;
    int floatBitmapHeight;

    //网络状态图片数组，自行添加更多图片
    private Bitmap[] mNetLevelBitmaps = null;
    /**
     * 当前正在显示的图片
     */
    private Bitmap mbitmap;
    /**
     * 水平缩放比例
     */
    float scaleWidth;
    /**
     * 垂直缩放比例
     */
    float scaleHeight;

    /**
     * Icon set from outside; onDraw may replace it with a scaled copy when it has the same pixels
     * as floatBitmap.
     */
    private Bitmap bitmap;

    public static String LIGHT_GRAY = "#D3D3D3";
    public static String GRAY = "#BABABA";
    public static String ORANGE = "#FFA200";
    public static String LIGHT_ORANGE = "#DEDA9D";
    public static String GREEN = "#14CF2A";
    public static String LIGHT_GREEN = "#D2EBD4";
    public static String RED = "#FF3131";
    public static String LIGHT_RED = "#DEBCAA";
    //是否显示网络状态
    private boolean isNetwork = true;

    //移动相关
    boolean isMove = false;
    //移动的临时存储变量
    private float[] mTemp = new float[]{0, 0};
    //手指起始点
    int originX, originY;
    //最后位置
    int lastX, lastY;
    //绝对误差，小于这个值视为无移动
    private float mSlop;

    public void setNetwork(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setmText(String text) {
        mText = text;
        invalidate();
    }

    public void setInnerCircleColor(String color) {
        this.circleColor = color;
    }

    public void setCircleColor(String color) {
        this.ringColor = color;
    }

    public FloatingDraftButton(Context context) {
        this(context, null);
    }

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before the first draw, since onDraw uses the paints and scale factors it
     * creates.
     */
    public FloatingDraftButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.i(TAG, "Constuctor");
        initView();
        setOnTouchListener(this);
    }

    /**
     * 停止网络状态显示
     */
    public void stopAnimator() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * 当前动画是否正在运行
     *
     * @return
     */
    public boolean isRunning() {
        return valueAnimator != null && valueAnimator.isRunning();
    }

    /**
     * 开启网络状态显示
     */
    public void startAnimator() {
        // Returns early while any animator exists, including one created but not started because
        // text was set; stopAnimator clears the field so a later call can start again.
        if (valueAnimator != null) return;

        // Values run from 0 to 6 over 1000 ms on a decelerating curve.
        valueAnimator = ValueAnimator.ofInt(0, 6).setDuration(1000);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        //网络状态图片画笔
        netPaint.setAntiAlias(true);
        netPaint.setStyle(Paint.Style.STROKE);
        if (mNetLevelBitmaps == null) {
            //自行更改网络状态图片
            mNetLevelBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.net_level_1),
                    BitmapFactory.decodeResource(getResources(), R.drawable.net_level_2),
                    BitmapFactory.decodeResource(getResources(), R.drawable.net_level_3)};
        }

        if (TextUtils.isEmpty(mText)) {
            //没有文字时显示网络状态动画
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int i = (int) animation.getAnimatedValue();
                    // 0 to 2 selects the first image, 3 to 4 the second and 5 to 6 the third;
                    // because the curve slows toward the end, the third image stays longest in
                    // each cycle.
                    if (i <= 2) {
                        mbitmap = mNetLevelBitmaps[0];
                    } else if (i <= 4) {
                        mbitmap = mNetLevelBitmaps[1];
                    } else {
                        mbitmap = mNetLevelBitmaps[2];
                    }

                    invalidate();
                }
            });

            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.start();

        } else {
            // With text present, no network image is drawn.
            mbitmap = null;
        }
    }


    private void initView() {
        //加载本地图片
        floatBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.float_button_icon_torrofen);
        //测量本地图片尺寸
        floatBitmapWidth = floatBitmap.getWidth();
        floatBitmapHeight = floatBitmap.getHeight();

        // 取得想要缩放的dp和设备的像素密度
        int newWidth = ScreenUtil.dip2px(getContext(), viewSize);
        int newHeight = ScreenUtil.dip2px(getContext(), viewSize);
        // Ratio of the 48 dp target in pixels to the icon's own width; a 96 px wide icon on a
        // screen where 48 dp is 144 px gives 1.5.
        scaleWidth = ((float) newWidth) / floatBitmapWidth;
        scaleHeight = ((float) newHeight) / floatBitmapHeight;

        //手指初始位置，防止误判移动还是点击
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        //相关画笔
        bitPaint = new Paint();
        paint = new Paint();
        circlePaint = new Paint();
        mPaint = new Paint();
        netPaint = new Paint();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i(TAG, "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offset = 0;
        // The ring radius is 2 dp larger than the inner circle, so the ring colour shows as a 2 dp
        // band around it.
        int radius = ScreenUtil.dip2px(getContext(), 22.5f);
        int ringr = ScreenUtil.dip2px(getContext(), 24.5f);
        int height = getHeight() / 2 + offset;
        int width = getWidth() / 2 + offset;

        /**
         * 文字显示
         */
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(sp2px(getContext(), 12));
        //有文字时不显示网络状态
        if(!mText.equals(""))mbitmap = null;
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        //基线中间点的y轴计算公式
        float baseLineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(mText, width, height + baseLineY, mPaint);

        //初始化画笔
        bitPaint.setAntiAlias(true);
        bitPaint.setStyle(Paint.Style.STROKE);

        if (bitmap != null) {
            //图片非空进行绘制
            if(bitmap.sameAs(floatBitmap)){
                //如果是同一张图片，需要进行缩放处理
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth,scaleHeight);
                bitmap = Bitmap.createBitmap(floatBitmap, 0, 0, floatBitmapWidth, floatBitmapHeight,
                        matrix, true);
                //进行缩放
            }
            // Centres the bitmap on the view's centre.
            int top = height - bitmap.getHeight() / 2;
            int left = width - bitmap.getWidth() / 2;

            canvas.drawBitmap(bitmap, left, top, bitPaint);
        }


        // The circles and the network image are drawn after the icon, so they cover it; their
        // colours come from circleColor and ringColor, green by default.
        if (mbitmap != null && isNetwork) {
            /**
             * 绘制网络状态点
             */
            paint.setColor(Color.parseColor(circleColor));
            circlePaint.setColor(Color.parseColor(ringColor));
            //绘制背景
            canvas.drawCircle(width, height, ringr, circlePaint);
            canvas.drawCircle(width, height, radius, paint);
            canvas.drawBitmap(mbitmap,width - mbitmap.getWidth()/2 ,height - mbitmap.getHeight()/2,netPaint);
        }
    }


    //响应触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //手指坐标点初始化
                mTemp[0] = event.getX();
                mTemp[1] = event.getY();
                //重置移动状态
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //超出触摸误差范围后才视为移动
                if (isMove || !pointInView(this, event.getX(), event.getY())) {
                    isMove = true;
                    //计算移动，并开始移动
                    int dx = (int) (event.getX() - mTemp[0]);
                    int dy = (int) (event.getY() - mTemp[1]);
                    setTranslationX(getTranslationX() + dx);
                    setTranslationY(getTranslationY() + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMove) {
                    //拿到本身的坐标
                    int x = (int) (getLeft() + getTranslationX() + event.getX());
                    int y = (int) (getTop() + getTranslationY() + event.getY());
                    //拿到自身的尺寸
                    int wid = getWidth();
                    int hti = getHeight();
                    //获取父布局尺寸
                    int fathrWid = ((View) getParent()).getWidth();
                    int fathrHti = ((View) getParent()).getHeight();

                    //点击放开时自身的坐标
                    int x1 = (int) (x - event.getX());
                    int y1 = (int) (y - event.getY());
                    //贴到最近的边

                    if (Math.min(Math.abs(x + 0), Math.abs(fathrWid - x)) < Math.min(Math.abs(y + 0), Math.abs(fathrHti - y))) {
                        x1 = x < fathrWid / 2 ? 0 : fathrWid - wid;
                        //解决越界问题
                        y1 = fathrHti - hti >= y1 ? (y1 < 0 ? 0 : y1) : fathrHti - hti;
                    } else {
                        y1 = y < fathrHti / 2 ? 0 : fathrHti - hti;
                        x1 = fathrWid - wid >= x1 ? (x1 < 0 ? 0 : x1) : fathrWid - wid;
                    }
                    //还原到正常，因此可以用左和上作为依靠
                    setX(x1);
                    setY(y1);
                } else {
                    //说明是点击操作
                    performClick();
                }
            default:
                break;
        }

        // Returning true consumes every event, so ACTION_MOVE and ACTION_UP keep arriving.
        return true;
    }

    private boolean pointInView(View v, float x, float y) {
        // Bounds are in the view's own coordinates, extended by mSlop on every side.
        return x >= -mSlop && y >= -mSlop && x < ((v.getRight() - v.getLeft()) + mSlop) && y < ((v.getBottom() - v.getTop()) + mSlop);
    }


    /**
     * sp转px
     *
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        // For scaledDensity 3, 12 sp gives 36.5, truncated to 36 px; adding 0.5 rounds to the
        // nearest value for positive inputs.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
