package app.permissions;

import android.os.Build;

import com.unity3d.player.IPermissionRequestCallbacks;

public class PermissionResultNotifier implements Runnable {
    private IPermissionRequestCallbacks callbacks;
    private int grantResult;
    private String permission;
    private boolean shouldShowRationale;
    
    public PermissionResultNotifier(PermissionRequestFragment paramPermissionRequestFragment, IPermissionRequestCallbacks paramIPermissionRequestCallbacks, String paramString, int paramInt, boolean paramBoolean) {
        this.callbacks = paramIPermissionRequestCallbacks;
        this.permission = paramString;
        this.grantResult = paramInt;
        this.shouldShowRationale = paramBoolean;
    }
    
    @Override
    public void run() {
        int i = this.grantResult;
        if (i == -1) {
            // Below API 30 a denial without rationale means "don't ask again"
            if (Build.VERSION.SDK_INT < 30 && !this.shouldShowRationale) {
                this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
                return;
            }
            this.callbacks.onPermissionDenied(this.permission);
            return;
        }
        if (i == 0)
            this.callbacks.onPermissionGranted(this.permission);
    }
}
