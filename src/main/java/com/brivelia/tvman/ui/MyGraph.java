/*
 * Draws the points as one filled shape. Each point's x and y are fractions of the view's width and
 * height, with y measured up from the bottom; the path runs from the bottom-left corner through
 * every point, drops to the bottom at the last point's x and closes. After reset the paint fills,
 * so the area under the line is painted in the color read from lineAxisColor. getPoints returns
 * the live list, so callers read the same points that are drawn, and addPoint and clearPoints
 * change it and request a redraw.
 */
package com.brivelia.tvman.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import com.brivelia.wifianalyze.R;
import com.brivelia.wifianalyze.ui.LinePoint;

public class MyGraph extends View {
    private static final int DEFAULT_PIXEL_SIZE = 10;

    private Paint paint = new Paint();
    private Path path = new Path();

    private final int lineColor;
    private final int fillColor;
    private final float strokeWidth;
    private final int padding;

    private ArrayList<LinePoint> points;
    private boolean enabled;

    public MyGraph(Context context) {
        this(context, null);
    }

    public MyGraph(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        points = new ArrayList<LinePoint>();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineGraph, 0, 0);
        lineColor = a.getColor(R.styleable.LineGraph_lineAxisColor, Color.BLACK);
        fillColor = a.getColor(R.styleable.LineGraph_lineStrokeColor, Color.LTGRAY);
        strokeWidth = a.getDimension(R.styleable.LineGraph_lineStrokeSpacing, 2f);
        padding = a.getDimensionPixelSize(R.styleable.LineGraph_lineStrokeWidth, DEFAULT_PIXEL_SIZE);
        enabled = a.getBoolean(R.styleable.LineGraph_lineUseDip, false);
        a.recycle();
    }

    public ArrayList<LinePoint> getPoints() {
        return points;
    }

    public void addPoint(LinePoint point) {
        points.add(point);
        invalidate();
    }

    public void clearPoints() {
        points.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.reset();

        float paddingVertical = 0;
        float paddingHorizontal = 0;
        float height = (getHeight() - paddingVertical - paddingVertical);
        float width = (getWidth() - paddingHorizontal * 2f);

        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);

        path.reset();
        path.moveTo(0, height);

        float previousX = 0;
        for (LinePoint point : points) {
            float x = point.getX();
            float y = point.getY();

            // Example: on a 200 by 100 view, point (0.5, 0.25) lands at (100, 75); y is flipped so
            // larger values sit higher.
            float positionX = paddingHorizontal + x * width;
            float positionY = getHeight() - paddingVertical - y * height;

            previousX = positionX;
            path.lineTo(positionX, positionY);
        }

        // 闭合曲线下方的区域
        path.lineTo(previousX, height);
        path.close();
        canvas.drawPath(path, paint);
        paint.reset();
    }

}
