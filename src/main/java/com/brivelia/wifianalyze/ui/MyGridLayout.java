/*
 * Lays children out as a centered grid of fixed-size tiles whose sizes come from dimension
 * resources. The focused or selected tile is laid out 25% larger around its center. setGridAdapter
 * adds the adapter's views and tags each with its index, which focus and click handling read back.
 * A focus change marks the view selected, records its index in current, runs scale animations and
 * triggers relayout. getChildDrawingOrder then draws the current tile last so its enlarged bounds
 * overlap its neighbours. onLayout relies on count from the latest onMeasure pass.
 */
package com.brivelia.wifianalyze.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.brivelia.wifianalyze.R;

public class MyGridLayout extends ViewGroup implements View.OnFocusChangeListener,View.OnClickListener {


    public static final int DURATION_ANI = 250;
    private final String TAG = "MyGridLayout";

    private GridAdatper adapter;
    /**
     * Child count stored by onMeasure and read by onLayout for its row count.
     */
    private int count;

    private AnimatorSet mAniset;

    /**
     * Attribute or default value, overwritten from the item-margin dimension on every onLayout.
     */
    private int margin = 2;
    /**
     * Must be positive, since onMeasure and onLayout both divide by it.
     */
    private int colums = 2;
    private OnFocuseChangeListener mOnFocuseChangeListener;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Tag index of the most recently focused child, or -1 before any child gains focus. It is not
     * cleared when focus leaves.
     */
    private int current = -1;

    public interface GridAdatper{
        View getView(int pos);
        int getCount() ;
    }

    public interface OnItemClickListener{
        void onItemClick(View v,int pos);
    }

    public interface OnFocuseChangeListener{
        void onGainFocus(View v);
        void onLoseFocus(View v);
    }

    public void setOnFocuseChangeListener(OnFocuseChangeListener onFocuseChangeListener) {
        mOnFocuseChangeListener = onFocuseChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public MyGridLayout(Context context) {
        this(context,null);
    }



    public MyGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs != null) {
            TypedArray t = this.getContext().obtainStyledAttributes(attrs,R.styleable.MyGridLayout);
            colums = t.getInteger(R.styleable.MyGridLayout_numColumns,2);
            margin = t.getInteger(R.styleable.MyGridLayout_itemMargin,2);
            t.recycle();
        }
        // Without this the framework ignores getChildDrawingOrder and the enlarged tile can be
        // drawn under its neighbours.
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode   = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode  = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize   = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize  = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured UNSPECIFIED so they report their natural size; onLayout measures
        // them again at the tile size.
        int widthMeasureSpecAuto    = MeasureSpec.makeMeasureSpec(widthSpecSize,   MeasureSpec.UNSPECIFIED);
        int heightMeasureSpecAuto   = MeasureSpec.makeMeasureSpec(heightSpecSize,  MeasureSpec.UNSPECIFIED);


        count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpecAuto, heightMeasureSpecAuto);
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int v = child.getVisibility();
            if (v != View.GONE) {
                // 测量每一个child的宽和高
                child.measure(widthMeasureSpecAuto, heightMeasureSpecAuto);
            }
        }
        // 最终确定每个ViewGroup的宽和高: the whole grid of tiles as onLayout places them, item size
        // and margin from the same dimension resources.
        int rows = (count + colums - 1) / colums;
        // Ceiling division: 5 children in 2 columns gives (5 + 1) / 2 = 3 rows. GONE children
        // still count, since count is getChildCount.
        int gap = getResources().getDimensionPixelSize(R.dimen.homeActivity_item_margin);
        // Size needed for all tiles plus the gaps between them. For example, 2 columns of 300 px
        // with a 10 px gap need 610 px. resolveSize keeps this under AT_MOST when it fits, clips
        // it to the spec size otherwise, and uses the spec size under EXACTLY.
        this.setMeasuredDimension(resolveSize(colums * getResources().getDimensionPixelSize(R.dimen.homeActivity_item_width) + (colums - 1) * gap, widthMeasureSpec),
                resolveSize(rows * getResources().getDimensionPixelSize(R.dimen.homeActivity_item_height) + (rows - 1) * gap, heightMeasureSpec));
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int height = b - t;
        int width = r - l;
        int rows;
        // Same ceiling as in onMeasure: 5 children in 2 columns gives 3 rows.
        if (count % colums == 0) {
            rows = count / colums;
        } else {
            rows = count / colums + 1;
        }
        if (count == 0) {
            return;
        }
        int width_item = getResources().getDimensionPixelSize(R.dimen.homeActivity_item_width);
        int height_item = getResources().getDimensionPixelSize(R.dimen.homeActivity_item_height);
        margin = getResources().getDimensionPixelSize(R.dimen.homeActivity_item_margin);

        // Centers the grid. With width 700, 2 columns of 300 and margin 10, the offset is (700 -
        // 600 - 10) / 2 = 45. If the grid is wider than the view, the offset goes negative and
        // tiles overhang both edges equally.
        int xOffset = (width - colums * width_item - margin * (colums - 1)) / 2;
        int xNewOffest = xOffset;
        int yOffset = (height - rows * height_item - margin * (rows - 1)) / 2;
        int yNewOffset = yOffset;

        for (int row_num = 0; row_num < rows; row_num++) {

            for (int col_num = 0; col_num < colums; col_num++) {

                View child = getChildAt(col_num + row_num * colums);
                // Only the last row can be partly filled, so returning here ends layout after its
                // final tile.
                if (child == null) {
                    return;
                }
                xNewOffest = xOffset + col_num * width_item+ col_num * margin;

                // Grows the tile by a quarter, split evenly on each side. For a 300 px item it is
                // measured at 375 and dw is 75 / 2 = 37, so it spans from 37 px left of its slot
                // to 37 px past it.
                if(child.isFocused() || child.isSelected()){
                    int widthSpecLarge  = MeasureSpec.makeMeasureSpec((int) (width_item * 1.25), MeasureSpec.EXACTLY);
                    int heightSpecLarge = MeasureSpec.makeMeasureSpec((int) (height_item * 1.25), MeasureSpec.EXACTLY);
                    child.measure(widthSpecLarge, heightSpecLarge);
                    int dw = (int)(width_item * (0.25)) / 2;
                    int dh = (int)(height_item*(0.25))/2;

                    child.layout(xNewOffest-dw,(yNewOffset-dh), xNewOffest + width_item+ dw,  yNewOffset+ height_item + dh);
                }else {
                    // Remeasures only when the size differs, such as after onMeasure's UNSPECIFIED
                    // pass or when a tile was previously enlarged.
                    if(width_item != child.getMeasuredWidth() || height_item != child.getMeasuredHeight()) {
                        int widthSpec  = MeasureSpec.makeMeasureSpec(width_item, MeasureSpec.EXACTLY);
                        int heightSpec = MeasureSpec.makeMeasureSpec(height_item, MeasureSpec.EXACTLY);
                        child.measure(widthSpec, heightSpec);
                    }
                    child.layout(xNewOffest, yNewOffset, xNewOffest + width_item,yNewOffset + height_item);
                }
            }
            yNewOffset += height_item + margin;
        }
    }


    /**
     * Moves current to the last drawing slot and shifts the rest down. With 4 children and current
     * 1, slots 0 to 3 draw children 0, 2, 3 and then 1. This assumes current is below childCount.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if(current == -1)
        {
            return i;
        }else if(i == (childCount -1))
        {
            return current;
        }else if(i >= current)
        {
            return i+ 1;
        }
        return i;
    }

    /**
     * Appends to existing children, so calling it twice adds a second set with repeated tags.
     */
    public void setGridAdapter(GridAdatper adapter) {
        this.adapter = adapter;
        int count = adapter.getCount();

        for(int i =0; i< count ; i++){
            View v = adapter.getView(i);
            // The index tag is unboxed in onFocusChange and onClick, so these views must keep an
            // Integer tag.
            v.setTag(i);
            v.setOnFocusChangeListener(this);
            v.setOnClickListener(this);
            addView(v);
        }
    }

    /**
     * Scales the view from 0.9 to 1.0 over DURATION_ANI ms, replacing mAniset on each call.
     */
    protected void animateGetFocus(final View v) {
        ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", new float[]{0.9f, 1.0f});
        ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", new float[]{0.9f, 1.0f});
        mAniset = new AnimatorSet();
        mAniset.setInterpolator(new DecelerateInterpolator());
        mAniset.setDuration(DURATION_ANI);
        mAniset.playTogether(sx, sy);
        mAniset.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                if(mOnFocuseChangeListener != null){
                    mOnFocuseChangeListener.onGainFocus(v);
                }

                // Relayout at the start lets onLayout enlarge the now-focused tile while the scale
                // animation runs.
                MyGridLayout.this.requestLayout();
                MyGridLayout.this.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Focus may have moved during the 250 ms, so the view is reset here in case the
                // lose-focus pass already ran before this animation finished.
                if (!v.isFocused()) {
                    animateLoseFocus(v);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAniset.start();
    }

    /**
     * Notifies the listener, then snaps the scale back to 1.0. The zero duration means the start
     * value from scaleSize is never visible.
     */
    protected void animateLoseFocus(View v) {
        if(mOnFocuseChangeListener != null){
            mOnFocuseChangeListener.onLoseFocus(v);
        }

        ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", new float[]{scaleSize, 1.0f});
        ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", new float[]{scaleSize, 1.0f});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(0l);
        set.playTogether(sx, sy);
        set.start();
    }

    private float scaleSize = 1.25f;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mirrors focus into the selected state, which onLayout checks along with isFocused to
        // choose the enlarged size.
        v.setSelected(hasFocus);
        if (!hasFocus) {
            v.clearAnimation();
            animateLoseFocus(v);
            // Relayout shrinks the tile back, also when focus leaves the grid.
            requestLayout();
        }
        if (hasFocus) {
            animateGetFocus(v);
            // Set only on gain, so a view that loses focus stays last in drawing order until
            // another tile gains focus.
            current = (int)v.getTag();
        }
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null){
            // Reports the adapter index stored as the tag in setGridAdapter.
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }
}
