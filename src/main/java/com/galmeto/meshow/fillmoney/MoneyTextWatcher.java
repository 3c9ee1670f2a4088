/*
 * Clears the highlighted grid item when the custom amount text changes for a reason other than an
 * item touch. beforeTextChanged saves the trimmed old text, and afterTextChanged compares it with
 * the new text and reads itemTouched, which MoneyItemTouchListener sets and TouchResetListener
 * clears.
 */
package com.galmeto.meshow.fillmoney;

import android.text.Editable;
import android.text.TextWatcher;

import com.galmeto.meshow.R;

/**
 *<p> 监听控制 选中 及 未选中 状态
 *<p> 
 *<p> 作用：
 *<p>  &nbsp;&nbsp;自定义金额被手动修改时，还原已选中的 item。
 */
public final class MoneyTextWatcher implements TextWatcher{
    
    /** 适配器对象 */
    private MoneyGridAdapter state;
    
    public MoneyTextWatcher(MoneyGridAdapter state){
        this.state = state;
    }
    
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {                    
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {            
        // Reads the text straight from the adapter's customEdit, so this watcher is tied to that
        // field.
        state.previousText = state.customEdit.getText().toString().trim();        
    }
    
    @Override
    public final void afterTextChanged(Editable s) {                        
        String changed = s.toString();
        
        if(!state.itemTouched){/** 非 item 触摸引起的修改 */                    
            // The old text is trimmed but the new one is not; equal text leaves the highlight in
            // place.
            if(!state.previousText.equals(changed)){/** 内容变化才取消选中 */                                        
                // selectedView is set to null after the first reset, so the loop over values
                // resets at most one view.
                for(int i = 0; i < state.values.length; i++){                
                    if(changed != state.values[i]){                            
                        if(state.selectedView != null){/** 还原为背景正常下的字体颜色，背景和 文字 颜色 是联合体*/
                            state.selectedView.setBackgroundResource(R.drawable.kk_fill_money_item_n);
                            state.selectedView.setTextColor(state.context.getResources().getColor(R.color.kk_app_color_black));                                    
                            state.selectedView = null;
                        }
                    }
                }
            }
        }
    }
}
