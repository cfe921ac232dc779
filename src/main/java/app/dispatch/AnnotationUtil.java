/*
 * Reports whether an object's class lacks the RuntimeMarker annotation; null returns false.
 */
package app.dispatch;

import app.annotation.RuntimeMarker;

public abstract class AnnotationUtil {

    public static boolean isUnannotated(Object obj) {
        if (obj == null) return false;
        RuntimeMarker annotation = (RuntimeMarker) obj.getClass().getAnnotation(RuntimeMarker.class);
        return (annotation == null);
    }

}
