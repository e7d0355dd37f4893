/*
 * Wraps SurfaceView so the surface's lifecycle is tracked in a flag and passed on to one optional
 * listener. A callback added in the constructor sets the flag on creation, clears it on
 * destruction and forwards all three events to the listener if one is set.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ExamSurfaceView extends SurfaceView {

    /**
     * May be null or replaced at any time; each callback checks it first.
     */
    private SurfaceStateListener listener;

    public interface SurfaceStateListener{
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);
    }

    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady = false ;

    public ExamSurfaceView(Context context) {
        this(context,null);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupSurfaceCallback();
    }

    private void setupSurfaceCallback() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The flag is set before the listener runs, so the listener already sees
                // isSurfaceReady() as true.
                surfaceReady = true ;
                if(listener !=null){
                    listener.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if(listener !=null){
                    listener.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared before the listener is told, so isSurfaceReady() is already false inside
                // its surfaceDestroyed.
                surfaceReady = false ;
                if(listener !=null){
                    listener.surfaceDestroyed(holder);
                }
            }
        });
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A listener set after the surface exists gets no surfaceCreated call; use isSurfaceReady() to
     * check.
     */
    public void setmSurfaceViewStateChanageListener(SurfaceStateListener listener) {
        this.listener = listener;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }
}
