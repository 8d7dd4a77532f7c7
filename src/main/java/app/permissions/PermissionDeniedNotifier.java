package app.permissions;

public class PermissionDeniedNotifier implements Runnable {
    public final PermissionRequestFragment fragment;
    public final String[] permissions;
    
    public PermissionDeniedNotifier(PermissionRequestFragment paramPermissionRequestFragment, String[] paramArrayOfString) {
        this.fragment = paramPermissionRequestFragment;
        this.permissions = paramArrayOfString;
    }
    
    @Override
    public void run() {
        for (String permission : this.permissions) {
            this.fragment.callbacks.onPermissionDenied(permission);
        }
    }
}
