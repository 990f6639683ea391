package com.drarefen.atlantic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/**
 * A {@link MapView} that can be panned and zoomed inside a scrolling parent: while a finger is on
 * the map, the parents leave its touches to it. Its host passes the lifecycle on to it (onCreate,
 * onResume, onPause, onDestroy, onLowMemory), as for any {@link MapView}.
 */
public class CustomMapView extends MapView {

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     */
    public CustomMapView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context the {@link Context}
     * @param attrs   the {@link AttributeSet}
     */
    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context      the {@link Context}
     * @param attrs        the {@link AttributeSet}
     * @param defStyleAttr a defStyle
     */
    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
