/*
 * Draws a fixed-height horizontal stepper from a list of Node values. setNodeList swaps the list
 * and requests a redraw. onMeasure takes the width from the parent and asks for 36dp plus padding
 * in height. onDraw spaces the nodes evenly between the side paddings and, for each node, draws
 * the line to the next node, then its filled circle, then its centred label. One Paint serves all
 * drawing, and its colour is set again before each line and circle.
 */
package com.dalnoro.learnremit.weigth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a page as a row of nodes joined by lines, each with its label below: a reached
 * node and a done line are drawn in the app's colour, the others in grey.
 */
public class NodeProgressBar extends View {

    private static final int DONE_COLOR = Color.parseColor("#39BCD3");
    private static final int PENDING_COLOR = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once at construction; every dp size below is multiplied by it to get pixels.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private List<Node> nodeList = new ArrayList<>();

    public NodeProgressBar(Context context) {
        super(context);
    }

    public NodeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NodeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNodeList(List<Node> nodeList) {
        // A null list becomes an empty list, so onDraw needs no null check. The list itself is
        // kept, so later edits by the caller show only after another invalidate.
        this.nodeList = nodeList == null ? new ArrayList<>() : nodeList;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The circle's centre is 6dp below the top padding and the label's baseline is 16dp below
        // the circle, 28dp in all, leaving room for descenders inside 36dp.
        int height = (int) (36 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = nodeList.size();
        if (count == 0) {
            return;
        }
        float radius = 6 * density;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        // With width 300px, density 2, no padding and 5 nodes: radius 12, left 12, right 288 and
        // step 69, giving x = 12, 81, 150, 219, 288. A single node gets step 0 and is centred
        // instead.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        float centerY = getPaddingTop() + radius;
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Node node = nodeList.get(i);
            float x = count > 1 ? left + step * i : (left + right) / 2;
            if (i < count - 1) {
                // The line runs from this circle's edge to the next one's, so lines never overlap
                // circles. The last node draws no line.
                paint.setColor(node.nodeAfterLineState == 0 ? DONE_COLOR : PENDING_COLOR);
                canvas.drawLine(x + radius, centerY, x + step - radius, centerY, paint);
            }
            // Only the value 2 gives the done colour; 1 or any other value draws grey.
            paint.setColor(node.nodeState == 2 ? DONE_COLOR : PENDING_COLOR);
            canvas.drawCircle(x, centerY, radius, paint);
            if (node.bottomTxt != null) {
                // The label uses the same paint, so it takes the circle's colour.
                canvas.drawText(node.bottomTxt, x, centerY + radius + 16 * density, paint);
            }
        }
    }

    /**
     * One node: nodeState 2 when reached, 1 while pending; nodeAfterLineState 0 when the line to
     * the next node is done, 1 while pending; bottomTxt the label.
     */
    public static class Node {
        /**
         * Only nodeState 2 and nodeAfterLineState 0 change the colour; onDraw treats every other
         * value as pending.
         */
        public int nodeState;
        public int nodeAfterLineState;
        public String bottomTxt;
    }
}
