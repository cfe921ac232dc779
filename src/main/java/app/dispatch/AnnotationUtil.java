package app.dispatch;

public abstract class AnnotationUtil {

    /**
     * Null gives false; any other object counts as unannotated when its class lacks NoProxy.
     */
    public static boolean isUnannotated(Object obj) {
        if (obj == null) return false;
        NoProxy annotation = (NoProxy) obj.getClass().getAnnotation(NoProxy.class);
        return (annotation == null);
    }

}
