/*
 * Adds no behaviour to SurfaceView; its three constructors pass straight through to it, including
 * the two that are used when the view is inflated from XML.
 */
package com.pelnelix.itour.parse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class PISurfaceView extends SurfaceView {

    public PISurfaceView(Context context) {
        super(context);
    }

    public PISurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PISurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
