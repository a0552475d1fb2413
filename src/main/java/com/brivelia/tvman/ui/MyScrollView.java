/*
 * Lays out adapter views side by side and enlarges the focused or selected one. populateItems sets
 * the column count to the item count, so onLayout puts every item in one row, each after the
 * previous item's unscaled width plus margins. When a child gains focus it is marked selected, its
 * index becomes focusedIndex and getChildDrawingOrder draws it last; onLayout measures it at
 * focusScale and grows it around its slot while animateFocusIn scales it in over 50 ms. Losing
 * focus unselects the child and snaps its scale back at once.
 */
package com.brivelia.tvman.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.brivelia.wifianalyze.ui.MyGridLayout.GridAdatper;

import unnamed.ScrollAnimatorListener;
import unnamed.ScrollFocusListener;
import unnamed.ScrollClickListener;
import unnamed.ScrollSelectListener;

/**
 * 横向排列子控件，获得焦点的子控件放大显示。
 */
public class MyScrollView extends FrameLayout implements View.OnClickListener , View.OnFocusChangeListener{

	public static final int SCALE_DURATION_MS = 50;
	public static final int LONG_DURATION_MS = 300;

	private ScrollFocusListener focusListener;
	private ScrollClickListener clickListener;
	private ScrollSelectListener selectListener;

	private AnimatorSet scaleAnimator;
	private GridAdatper adapter;	
	/**
	 * Set to the item count by populateItems, so the initial 2 matters only before items are
	 * added.
	 */
	private int columns = 2;
	/**
	 * Index of the child drawn last, or -1 for none; cleared only together with the items.
	 */
	private int focusedIndex = -1;	
	private float focusScale = 1.18f;
	private int count;
	
	public MyScrollView(Context context) {
		this(context, null);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	private void setColumns(int cols) {
		this.columns = cols;
	}

	public void setAdapter(GridAdatper adapter) {
		this.adapter = adapter;
		// Old views and the focus index go first, because populateItems only adds views from the
		// current child count upward.
		this.removeAllViews();
		focusedIndex = -1;
        populateItems();
	}

	public GridAdatper getAdapter() {
		return adapter;
	}

	public void setFocusListener(ScrollFocusListener listener) {
		this.focusListener = listener;
	}

	public ScrollFocusListener getFocusListener() {
		return focusListener;
	}

	public void setClickListener(ScrollClickListener listener) {
		this.clickListener = listener;
	}

	public void setSelectListener(ScrollSelectListener listener) {
		this.selectListener = listener;
	}

	public void setDescendantsFocusable(boolean focusable) {
		if (focusable) {
			// Blocking descendants stops the items from taking focus, so none of them enlarges
			// through focus.
			setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		} else {
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	}

	public void clearItems() {
		this.removeAllViews();		
		focusedIndex = -1;
	}
	public void populateItems() {
	    // An empty adapter leaves the existing children as they are; otherwise only indexes not
	    // yet shown are created, and each view's tag holds its index for the click and focus
	    // callbacks.
	    int count = adapter.getCount();
        if (count == 0)
            return;
        setColumns(count);
        for (int i = getChildCount(); i < count; i++) {
            View view = adapter.getView(i);
            view.setTag(i);
            view.setOnFocusChangeListener(this);
            view.setOnClickListener(this);
            addView(view);
        }
	}
	
	public int getCount(){
		return count;
	}
	
	// 获得焦点的子控件最后绘制，使其显示在其他子控件之上
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Example with four children and focusedIndex 1: drawing steps 0 to 3 map to children 0,
		// 2, 3, 1, so child 1 is painted over its neighbours.
		if (focusedIndex == -1)
			return i;
		else if (i == childCount - 1)
			return focusedIndex;
		else if (i >= focusedIndex)
			return i+1;
		else
			return i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		int childCount = getChildCount();
		if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Children are not measured here, so this reads the sizes from their last measure,
            // such as the one in onLayout. Width is the sum of widths plus side margins; height is
            // the smallest child height plus vertical margins, scaled to leave room for an
            // enlarged item: 100 + 10 + 10 at 1.18 gives 141.
            int width = 0;
            int height = Integer.MAX_VALUE;
        
	        for (int i=0; i<childCount; i++) {
	            View child = getChildAt(i);	            
	            if (child.getVisibility() != GONE) {
                    LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
                    width += child.getMeasuredWidth()+ layoutParams.leftMargin+layoutParams.rightMargin;
                    int h = child.getMeasuredHeight()+layoutParams.topMargin;
                    height = (int)Math.min(height, (h+layoutParams.bottomMargin )*focusScale);
                }
            }	        
	        
        
            setMeasuredDimension(
            		MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
            		MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            		);
        }
	}

	@Override
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    final int childCount = getChildCount();
	    int offsetX = 0;
	    // Rows round up, e.g. 5 children in 2 columns give 3; after populateItems columns equals
	    // the count, so this is 1.
	    int rows = (childCount%columns==0)?(childCount/columns):(childCount/columns+1);
	    if(childCount == 0){
	    }else{
	        for (int j=0; j<rows; j++) {
	            for (int i=0; i< columns; i++) {
	                int index =j*columns+i;
	                View child = getChildAt(index);
	                if(child == null)
                        return;
	                LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
	                int itemOffsetX = offsetX + layoutParams.leftMargin;
	                // Items sit lower by half the growth of their height so an enlarged item fits:
	                // a height of 100 at 1.18 adds 9 below the top margin.
	                int itemOffsetY = layoutParams.topMargin+(int)((focusScale-1)*layoutParams.height)/2;
	                if (!child.isFocused() && !child.isSelected()) {
	                    // Re-measured only when its size differs from the layout params, which
	                    // also returns a previously enlarged child to its normal size.
	                    if(layoutParams.width!= child.getMeasuredWidth() || layoutParams.height!=child.getMeasuredHeight())
	                        child.measure(
	                                MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY), 
	                                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY)
	                                );
	                    child.layout(itemOffsetX, itemOffsetY, itemOffsetX+layoutParams.width, itemOffsetY+layoutParams.height);
	                    
	                }
	                else {
	                    // 获得焦点或选中的子控件按放大比例测量并以原中心布局
	                    child.measure(
	                                    MeasureSpec.makeMeasureSpec((int)(focusScale*layoutParams.width), MeasureSpec.EXACTLY), 
	                                    MeasureSpec.makeMeasureSpec((int)(focusScale*layoutParams.height), MeasureSpec.EXACTLY)    
	                                    );
	                    // Example: a 200-pixel width at 1.18 gives dw 36, so the child reaches 18
	                    // pixels further on each side and stays centred on its slot.
	                    int dw = (int)((focusScale-1)*layoutParams.width);
	                    int dh = (int)((focusScale-1)*layoutParams.height);
	                    child.layout(itemOffsetX-dw/2, itemOffsetY-dh/2, itemOffsetX+layoutParams.width+dw/2, itemOffsetY+layoutParams.height+dh/2);                   
	                }
	                // The next slot starts after the unscaled width, so enlarging an item never
	                // shifts its neighbours.
	                offsetX = itemOffsetX + layoutParams.width + layoutParams.rightMargin;
	            }
	        }
	    }
	}


	@Override
	public void onClick(View view) {
		view.setPressed(true);
		if (clickListener != null)
			clickListener.onItemClick(this, view, (Integer)view.getTag());
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Selected mirrors focus, so onLayout treats the view as enlarged. focusedIndex is cleared
		// only with the items, so the last focused child keeps drawing on top.
		view.setSelected(hasFocus);
		if(!hasFocus){
			view.clearAnimation();
			animateFocusOut(view);
		}
		if (hasFocus) {
			animateFocusIn(view);
			focusedIndex = (Integer)view.getTag();
		}
	}
	
	
	protected void animateFocusIn(View view) {
		// Starts at 1/focusScale: with the view laid out at the enlarged size, it first appears at
		// its normal size and grows to full size.
		ObjectAnimator sizeXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1/focusScale, 1f);
		ObjectAnimator sizeYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1/focusScale, 1f);
		scaleAnimator = new AnimatorSet();
		scaleAnimator.setInterpolator(new DecelerateInterpolator());
		scaleAnimator.setDuration(SCALE_DURATION_MS);
		scaleAnimator.playTogether(sizeXAnimator, sizeYAnimator);
		scaleAnimator.addListener(new ScrollAnimatorListener(this,view));
		scaleAnimator.start();
	}
	
	public void animateFocusOut(View view) {
        // The listener is told before the scale is reset; a duration of 0 sets scaleX and scaleY
        // straight to 1 instead of animating.
        if (focusListener != null)
            focusListener.onItemFocusLost(view);
        ObjectAnimator sizeXAnimator = ObjectAnimator.ofFloat(view, "scaleX", focusScale, 1f);
        ObjectAnimator sizeYAnimator = ObjectAnimator.ofFloat(view, "scaleY", focusScale, 1f);
        AnimatorSet animatorSet = new AnimatorSet();        
	    animatorSet.setDuration(0);
	    animatorSet.playTogether(sizeXAnimator, sizeYAnimator);
	    animatorSet.start();        
    }

		
}
