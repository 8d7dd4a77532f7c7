package app.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.IPermissionRequestCallbacks;
import com.unity3d.player.UnityPermissions;

public class PermissionRequestFragment extends Fragment {
    final IPermissionRequestCallbacks callbacks;
    
    private final Activity activity;
    
    private final Looper looper;

    public PermissionRequestFragment(Activity paramActivity, IPermissionRequestCallbacks paramIPermissionRequestCallbacks) {
        this.callbacks = paramIPermissionRequestCallbacks;
        this.activity = paramActivity;
        this.looper = Looper.myLooper();
    }
    
    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfint) {
        if (paramInt != 96489)
            return; 
        if (paramArrayOfString.length == 0) {
            if (this.callbacks != null && this.activity != null && this.looper != null) {
                String[] arrayOfString = getArguments().getStringArray("PermissionNames");
                if (this.callbacks instanceof UnityPermissions.ModalWaitForPermissionResponse) {
                    paramInt = arrayOfString.length;
                    for (int b = 0; b < paramInt; b++) {
                        String str = arrayOfString[b];
                        this.callbacks.onPermissionDenied(str);
                    } 
                } else {
                    (new Handler(this.looper)).post(new PermissionDeniedNotifier(this, arrayOfString));
                } 
            }
        } else {
            int b = 0;
            for (; b < paramArrayOfString.length && b < paramArrayOfint.length; b++) {
                paramInt = paramArrayOfint[b];
                IPermissionRequestCallbacks iPermissionRequestCallbacks = this.callbacks;
                if (iPermissionRequestCallbacks != null && this.activity != null && this.looper != null)
                    if (iPermissionRequestCallbacks instanceof UnityPermissions.ModalWaitForPermissionResponse) {
                        iPermissionRequestCallbacks.onPermissionGranted(paramArrayOfString[b]);
                    } else {
                        String str;
                        if (paramArrayOfString[b] == null) {
                            str = "<null>";
                        } else {
                            str = paramArrayOfString[b];
                        } 
                        (new Handler(this.looper)).post(new PermissionResultNotifier(this, this.callbacks, str, paramArrayOfint[b], this.activity.shouldShowRequestPermissionRationale(str)));
                    }  
            } 
        } 
        // The fragment only lives for one request
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
    }
    
    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        String[] arrayOfString = getArguments().getStringArray("PermissionNames");
        requestPermissions(arrayOfString, 96489);
    }
}
