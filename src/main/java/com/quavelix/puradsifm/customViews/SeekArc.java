/*
 * Draws a grey full-circle track and, over it, a coloured arc that starts at the top and sweeps
 * clockwise in proportion to the progress. Touches turn their angle around the view's centre into
 * a progress value. Every change, whether from code or from a touch, goes through updateProgress,
 * which tells the listener and redraws.
 */
package com.quavelix.puradsifm.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavelix.puradsifm.R;

/**
 * A circular seek bar of whole minutes, from 0 to 120, that starts at the top and runs clockwise.
 * A touch or drag sets the progress from its angle around the centre.
 */
public class SeekArc extends View {

    /**
     * One full turn is MAX units, so each unit spans 3 degrees.
     */
    private static final int MAX = 120;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private OnSeekArcChangeListener onSeekArcChangeListener;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        trackPaint.setColor(Color.GRAY);
        // Copying the track paint gives the progress arc the same stroke style and width. Only the
        // colour differs.
        progressPaint.set(trackPaint);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        onSeekArcChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by the full stroke width keeps
        // the whole stroke inside the view.
        float inset = trackPaint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // -90 degrees is the top. Progress 30 sweeps 360 * 30 / 120 = 90 degrees, a quarter turn.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every action keeps the view receiving the move and up events of the
        // same gesture.
        return true;
    }

    private void updateOnTouch(MotionEvent event) {
        // Clockwise from the top: 0 degrees is straight up, 90 is to the right.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // atan2 gives -180 to 180 degrees. Adding 360 moves the left half into 180 to 360.
        if (angle < 0) {
            angle += 360;
        }
        // A touch straight left of centre gives 270 degrees and progress 90. A touch at 359
        // degrees rounds 119.67 up to 120, the same point on the circle as 0.
        updateProgress((int) Math.round(angle * MAX / 360), true);
    }

    private void updateProgress(int progress, boolean fromUser) {
        // The value is stored as given, and the listener is told even when the value has not
        // changed.
        this.progress = progress;
        if (onSeekArcChangeListener != null) {
            onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }
}
