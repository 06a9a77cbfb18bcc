/*
 * A RelativeLayout whose setPressed does nothing, so calls to mark it pressed leave its state
 * unchanged; all four constructors pass their arguments straight to RelativeLayout.
 */
package com.solrotix.espnis.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout
{
    public UnpressableRelativeLayout(Context context)
    {
        super(context);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument RelativeLayout constructor only exists from API 21, so call this one only
     * on such devices.
     */
    @TargetApi(21)
    public UnpressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Does not call super, so no pressed state is recorded for this layout.
     */
    @Override
    public void setPressed(boolean pressed)
    {

    }
}
