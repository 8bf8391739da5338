// Stand-in for PermissionsDispatcher's runtime (permissions.dispatcher), written for this
// project: the method that explains the request; it gets a PermissionRequest.
// No annotation processor runs; the checked-in *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    String[] value();
}
