// Stand-in for the Unity player's com.unity3d.player.UnityPermissions (the Unity host is not part of
// this build): only ModalWaitForPermissionResponse, the callbacks type that PermissionRequestFragment
// checks for; the host that would wait on it is not rebuilt, so its results go nowhere.
package com.unity3d.player;

public class UnityPermissions {

    public static class ModalWaitForPermissionResponse implements IPermissionRequestCallbacks {
        public void onPermissionGranted(String permission) { }

        public void onPermissionDenied(String permission) { }

        public void onPermissionDeniedAndDontAskAgain(String permission) { }
    }
}
