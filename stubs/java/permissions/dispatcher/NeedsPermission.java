// Stand-in for PermissionsDispatcher's runtime (permissions.dispatcher), written for this
// project: the method to run once the permissions are granted.
// No annotation processor runs; the checked-in *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
