/*
 * Opens the system package installer for the downloaded plugin apk when the positive button of the
 * install prompt is pressed.
 */
package com.galmeto.meshow.fillmoney;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.meshow.util.MeshowUtils;

final class ApkInstallClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private String apkPath;
    
    ApkInstallClickListener(AlipayPluginUpdater state, String path, Context context){
        this.apkPath = path;
        this.context = context;
        
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Mode 644 makes the file world-readable, so the installer, which runs in another process,
        // can read it.
        MeshowUtils.chmod("644", apkPath);
        Intent intent = new Intent("android.intent.action.VIEW");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context, not only from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
