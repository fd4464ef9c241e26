package com.cynebex.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class AwesomeGridView extends GridView
{
    public AwesomeGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** The child showing the adapter position, or null while it is off screen. */
    public View getViewByPosition(int position)
    {
        int index = position - getFirstVisiblePosition();
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }
}
