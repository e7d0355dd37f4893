/*
 * Places children left to right and wraps to a new line when the next child would reach the
 * available width. onMeasure works out each child's rectangle and stores it in childRects by
 * index, and onLayout positions the children from those rectangles, so layout depends on a measure
 * pass over the same children.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagLayout extends ViewGroup {

    /**
     * Holds one rectangle per child index and reuses them across passes; entries beyond the
     * current child count are kept but never read.
     */
    private List<Rect> childRects = new ArrayList<Rect>();

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get MarginLayoutParams because onMeasure casts to that type to read their
        // margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            Rect childRect = childRects.get(i);
            View child = getChildAt(i);
            child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int lineRight = getPaddingStart();
        int maxLineRight = 0;
        int lineTop = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, lineTop);

            // With a width of 300 and 120 px children, the third child starts at 240 and 360 >=
            // 300, so it moves down by the line height. An unspecified width never wraps. The
            // child is measured again so its height budget reflects the new lineTop.
            if (widthMode != MeasureSpec.UNSPECIFIED && lineRight + child.getMeasuredWidth() >= selfWidth) {
                lineTop = lineTop + lineHeight;
                lineRight = getPaddingStart();
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, lineTop);
                lineHeight = 0;
            }
            Rect rect;
            if (childRects.size() <= i) {
                rect = new Rect();
                childRects.add(rect);
            } else {
                rect = childRects.get(i);
            }
            rect.set(lineRight, getPaddingTop() + lineTop, lineRight + child.getMeasuredWidth(), getPaddingTop() + lineTop + child.getMeasuredHeight());
            MarginLayoutParams childLayoutParams = (MarginLayoutParams) child.getLayoutParams();
            // Advances by the child's width plus both horizontal margins, while the rectangle
            // above starts at lineRight itself.
            lineRight = lineRight + child.getMeasuredWidth() + childLayoutParams.leftMargin + childLayoutParams.rightMargin;


            // Tracks the tallest child on the line, margins included; it is reset on a wrap after
            // being added to lineTop.
            lineHeight = Math.max(child.getMeasuredHeight() + childLayoutParams.topMargin + childLayoutParams.bottomMargin, lineHeight);
            maxLineRight = Math.max(maxLineRight, lineRight);
        }
        // Width is the widest line's right edge; height is the last line's top plus its tallest
        // child and the vertical padding.
        setMeasuredDimension(maxLineRight, getPaddingTop() + lineTop + lineHeight + getPaddingBottom());
    }

}
