package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import dhq__.loading.ContextLoader;
import dhq__.loading.FactoryContext;
import dhq__.loading.FileLoader;
import dhq__.loading.LoaderFactory;

public class ContextUriFileLoader extends ContextLoader implements FileLoader {

    public static class ContextUriFileFactory implements LoaderFactory {
        @Override
        public FileLoader build(Context context, FactoryContext fc) {
            // Same Uri to ParcelFileDescriptor loader as the others, but this one is also handed
            // the build context.
            return new ContextUriFileLoader(context, fc.getLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public ContextUriFileLoader(Context context, FileLoader fl) {
        super(context, fl);
    }

}
