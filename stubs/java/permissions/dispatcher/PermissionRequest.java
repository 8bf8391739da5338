// Stand-in for PermissionsDispatcher's runtime (permissions.dispatcher), written for this
// project: handed to an @OnShowRationale method; proceed() asks the system, cancel() gives up.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
