/*
 * Clears the adapter's itemTouched flag on any touch of the view it is attached to, so
 * MoneyTextWatcher treats later text changes as typed by the user.
 */
package com.galmeto.meshow.fillmoney;

import android.view.MotionEvent;
import android.view.View;

/**
 *<p> 触摸时清除 item 的触摸标志
 *<p> {@link android.view.View.OnTouchListener}
 */
final class TouchResetListener implements View.OnTouchListener{
    
    /** 适配器对象*/
    private MoneyGridAdapter state;
    
    TouchResetListener(MoneyGridAdapter state){
        this.state = state;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        state.itemTouched = false;
        // Returns false so the touch still reaches the view's normal handling.
        return false;
    }
}
