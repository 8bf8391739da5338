// Stand-in for PermissionsDispatcher's runtime (permissions.dispatcher), written for this
// project: marks a class whose permission checks go through its *PermissionsDispatcher.
// No annotation processor runs; the checked-in *PermissionsDispatcher classes do the work.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
