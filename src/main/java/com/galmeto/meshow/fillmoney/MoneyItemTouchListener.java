/*
 * Highlights a grid amount as soon as it is touched and restores the previously highlighted one,
 * so the adapter's selectedView always points at the single highlighted item.
 */
package com.galmeto.meshow.fillmoney;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.R;

/**
 *<p> item 被触摸时设为选中状态，并还原之前选中的 item
 *<p> {@link android.view.View.OnTouchListener}
 */
final class MoneyItemTouchListener implements View.OnTouchListener {

    private TextView textView;
    /** 适配器对象*/
    private MoneyGridAdapter state;
    
    MoneyItemTouchListener(MoneyGridAdapter state, TextView textView){
        
        this.state = state;
        this.textView = textView;
        
    }
    
    /**
     *<p> touch 选中状态 
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {                
        // Setting itemTouched tells MoneyTextWatcher that edits following this touch come from
        // item selection, not from typing.
        state.itemTouched = true;
            
        if(state.selectedView != null){
            state.selectedView.setBackgroundResource(R.drawable.kk_fill_money_item_n);
            state.selectedView.setTextColor(state.context.getResources().getColor(R.color.kk_app_color_black));
        }
        
        state.selectedView = textView;
        textView.setBackgroundResource(R.drawable.kk_fill_money_item_p);
        textView.setTextColor(state.context.getResources().getColor(android.R.color.white));
        // Returning false leaves the event unconsumed, so the grid still handles the click.
        return false;
    }
}
