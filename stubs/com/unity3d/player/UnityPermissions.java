// Stand-in for the Unity player's com.unity3d.player.UnityPermissions (the Unity host is not part of
// this build): only ModalWaitForPermissionResponse, the callbacks a caller blocks on until a result
// comes; it notes that a response came and wakes the waiting thread.
package com.unity3d.player;

public class UnityPermissions {

    public static class ModalWaitForPermissionResponse implements IPermissionRequestCallbacks {
        private boolean haveResponse = false;

        public synchronized void onPermissionGranted(String permission) {
            haveResponse = true;
            notify();
        }

        public synchronized void onPermissionDenied(String permission) {
            haveResponse = true;
            notify();
        }

        public synchronized void onPermissionDeniedAndDontAskAgain(String permission) {
            haveResponse = true;
            notify();
        }

        public synchronized void waitForResponse(long timeoutMillis) {
            if (haveResponse) return;
            try {
                wait(timeoutMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
