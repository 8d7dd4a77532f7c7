// Stand-in for com.appyvet:materialrangebar's RangeBar, which is not served here: a plain View with
// two pins on integer ticks, holding only the members the card filter screens call. A touch moves
// the nearer pin to the touched tick and reports the change to the listener.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;

public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);

        void onTouchStarted(RangeBar rangeBar);

        void onTouchEnded(RangeBar rangeBar);
    }

    private float tickStart = 0f;
    private float tickEnd = 5f;
    private int leftIndex = 0;
    private int rightIndex = 5;
    private CharSequence[] tickTopLabels;
    private ArrayList<Integer> connectingLineColors = new ArrayList<>();
    private int leftSelectorColor;
    private int rightSelectorColor;
    private OnRangeBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        super(context);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getTickStart() {
        return tickStart;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        setRangePinsByIndices(leftIndex, rightIndex);
    }

    public float getTickEnd() {
        return tickEnd;
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        setRangePinsByIndices(leftIndex, rightIndex);
    }

    public int getTickCount() {
        return (int) (tickEnd - tickStart) + 1;
    }

    public void setTickTopLabels(CharSequence[] labels) {
        tickTopLabels = labels;
        invalidate();
    }

    public void setConnectingLineColors(ArrayList<Integer> colors) {
        connectingLineColors = colors;
        invalidate();
    }

    public int getLeftSelectorColor() {
        return leftSelectorColor;
    }

    public int getRightSelectorColor() {
        return rightSelectorColor;
    }

    public void setLeftSelectorColor(int color) {
        leftSelectorColor = color;
        invalidate();
    }

    public void setRightSelectorColor(int color) {
        rightSelectorColor = color;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public String getLeftPinValue() {
        return valueAt(leftIndex);
    }

    public String getRightPinValue() {
        return valueAt(rightIndex);
    }

    /**
     * Places the pins on the ticks of these indices (clamped to the bar, left not past right) and
     * reports the change.
     */
    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        // The library's RangeBar throws IllegalArgumentException when an index is out of bounds.
        // This stub clamps the indices instead and still notifies the listener. For example, with
        // ticks 0 to 5, (−2, 9) becomes (0, 5).
        int last = getTickCount() - 1;
        leftIndex = Math.max(0, Math.min(leftPinIndex, last));
        rightIndex = Math.max(leftIndex, Math.min(rightPinIndex, last));
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
        invalidate();
    }

    private String valueAt(int index) {
        return String.valueOf((int) tickStart + index);
    }

    private int indexAt(float x) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int last = getTickCount() - 1;
        if (width <= 0 || last <= 0) return 0;
        return Math.round((x - getPaddingLeft()) / width * last);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onTouchStarted(this);
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                movePin(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                movePin(index);
                if (listener != null) listener.onTouchEnded(this);
                return true;
            default:
                return false;
        }
    }

    // The nearer pin goes to the touched tick; a touch between equal distances moves the right one.
    private void movePin(int index) {
        if (Math.abs(index - leftIndex) < Math.abs(index - rightIndex)) {
            setRangePinsByIndices(index, rightIndex);
        } else {
            setRangePinsByIndices(leftIndex, index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int last = getTickCount() - 1;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() / 2f;
        float step = last > 0 ? width / last : 0f;
        paint.setStrokeWidth(4f);
        for (int i = 0; i < last; i++) {
            paint.setColor(i < connectingLineColors.size() ? connectingLineColors.get(i) : 0xFF888888);
            canvas.drawLine(left + i * step, y, left + (i + 1) * step, y, paint);
        }
        if (tickTopLabels != null) {
            paint.setColor(0xFF888888);
            paint.setTextSize(24f);
            for (int i = 0; i < tickTopLabels.length && i <= last; i++) {
                canvas.drawText(tickTopLabels[i].toString(), left + i * step, y - 24f, paint);
            }
        }
        paint.setColor(leftSelectorColor);
        canvas.drawCircle(left + leftIndex * step, y, 16f, paint);
        paint.setColor(rightSelectorColor);
        canvas.drawCircle(left + rightIndex * step, y, 16f, paint);
    }
}
