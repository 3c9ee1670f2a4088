/*
 * Negative-button handler for the plugin install prompt; pressing it only closes the dialog.
 */
package com.galmeto.meshow.fillmoney;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(AlipayPluginUpdater state){
        
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
