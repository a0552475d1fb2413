/*
 * A mutable x and y pair with plain accessors. Both start at 0, and nothing here keeps them within
 * 0 to 1.
 */
package com.brivelia.wifianalyze.ui;

/**
 * A point of MyGraph. x and y are fractions of the graph's width and height.
 */
public class LinePoint {

    private float mX;
    private float mY;

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }
}
