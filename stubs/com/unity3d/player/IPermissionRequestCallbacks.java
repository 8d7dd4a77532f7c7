// Stand-in for the Unity player's com.unity3d.player.IPermissionRequestCallbacks (the Unity host is
// not part of this build): the three results a permission request reports.
package com.unity3d.player;

public interface IPermissionRequestCallbacks {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    void onPermissionDeniedAndDontAskAgain(String permission);
}
