package com.seltador;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager главной формы, создаётся из разметки tabmainform
 */
public class CustomViewPager extends ViewPager {

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
