package com.brivelia.wifianalyze.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.brivelia.wifianalyze.R;

import java.util.ArrayList;

/**
 * A line graph view.
 *
 */
public class MyGraph extends View {
    /**
     * The color used to fill the line graph
     */
    private final int mFillColor;

    /**
     * The color used to draw the axis
     */
    private final int mAxisColor;

    /**
     * The width of the stroke
     */
    private final float mStrokeWidth;

    /**
     * The spacing between two strokes
     */
    private final int mStrokeSpacing;

    /**
     * Whether or not to use dps for stroke w/h with a canvas
     */
    private boolean mUseDips;

    /**
     * Keeps track of the points
     */
    private ArrayList<LinePoint> mPoints;

    /**
     * Sets the default padding
     */
    private static final int DEFAULT_PADDING = 10;

    /**
     * The paint object used to draw the line
     */
    private Paint mPaint = new Paint();

    /**
     * Will be used to draw on to save resources
     */
    private Canvas mCanvas;

    /**
     * The full image to draw
     */
    private Bitmap mFullImage;

    /**
     * Used to create a path that will be used to create a region within the canvas
     */
    private Path mPath = new Path();

    /**
     * Makes sure the area is not drawn in the region
     */
    private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Constructor method.
     *
     * @param context
     */
    public MyGraph(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context
     * @param attrs
     */
    public MyGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context
     */
    public MyGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPoints = new ArrayList<LinePoint>();

        // Obtain the attributes to allow the user to style
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.LineGraph, 0, 0);

        // Obtain the fill color picked by the user, or default is black
        mFillColor = a.getColor(R.styleable.LineGraph_lineStrokeColor, Color.BLACK);

        // Obtain the axis color
        mAxisColor = a.getColor(R.styleable.LineGraph_lineAxisColor, Color.LTGRAY);

        // Obtain the width of the stroke
        mStrokeWidth = a.getDimension(R.styleable.LineGraph_lineStrokeWidth, 2.0f);

        // Obtain the spacing
        mStrokeSpacing = a.getDimensionPixelSize(R.styleable.LineGraph_lineStrokeSpacing, 10);

        // Whether or not user wants to use dips
        mUseDips = a.getBoolean(R.styleable.LineGraph_lineUseDip, false);
        a.recycle();
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {

        // The bitmap is created once at the size of the first draw, and later size changes do not
        // replace it. Bitmap.createBitmap throws if the width or height is 0.
        if (mFullImage == null) {
            mFullImage = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mFullImage);
        }

        mPaint.reset();


        float height = getHeight();
        float width = getWidth();


        float x = 0;
        float y = 0;

        // After reset the paint style is FILL, so the path is filled. The stroke width matters
        // only if the style changes.
        mPaint.setColor(mFillColor);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPath.reset();
        // The path starts at the bottom-left so the filled area closes against the bottom edge.
        mPath.moveTo(0, height);

        // Points are fractions of the view size, in increasing x. For example, a 200x100 view with
        // point (0.5, 0.3) gives (100, 70).
        for(LinePoint point : mPoints) {
            x = point.getX();
            y = point.getY();
            // Calculate the x position
            x *= width;

            // Calculate the y position
            y *= height;
            // Canvas y grows downward, so the value is flipped to make 0 the bottom.
            y = (float) getHeight() - y;

            // Draw the point
            mPath.lineTo(x, y);
        }

        // This drops to the bottom under the last x. With no points x stays 0, the path collapses
        // onto the left edge and nothing is filled.
        mPath.lineTo(x, height);
        mPath.close();

        canvas.drawPath(mPath, mPaint);
        mPaint.reset();
    }

    /**
     * Adds a point to the graph
     *
     * @param lp
     */
    public void addPoint(LinePoint lp) {
        mPoints.add(lp);
        invalidate();
    }

    /**
     * Gets the points
     *
     * @return the points of the graph
     */
    public ArrayList<LinePoint> getPoints() {
        // This is the live list; changes made through it do not call invalidate.
        return mPoints;
    }

    /**
     * Clears the points
     */
    public void clear() {
        mPoints.clear();
        invalidate();
    }
}
