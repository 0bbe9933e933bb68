/*
 * Part of the host stand-in (see README): Robolectric runs the app, and this shadow mends one
 * place where it differs from a device. AppCompat's TintResources copies the activity's Resources
 * through a constructor that takes the system class loader; on a device that loader holds the
 * framework, under Robolectric it is the JVM's, which can't make framework drawables such as the
 * spinner of a ProgressBar. The copy gets the class loader of the Resources it copies instead.
 * robolectric.properties registers it.
 */
package host;

import android.content.Context;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "android.support.v7.widget.TintResources", isInAndroidSdk = false)
public class ShadowTintResources extends ShadowResources {
    @RealObject
    private Resources realResources;

    @Implementation
    protected void __constructor__(Context context, Resources resources) {
        Shadow.invokeConstructor(realResources.getClass(), realResources,
                ClassParameter.from(Context.class, context), ClassParameter.from(Resources.class, resources));
        ReflectionHelpers.setField(Resources.class, realResources, "mClassLoader", resources.getClassLoader());
    }
}
