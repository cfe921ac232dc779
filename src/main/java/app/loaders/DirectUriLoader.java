package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import dhq__.loading.FactoryContext;
import dhq__.loading.FileLoader;
import dhq__.loading.LoaderFactory;
import dhq__.loading.ProxyLoader;

public class DirectUriLoader extends ProxyLoader implements FileLoader {

    public static class DirectUriFactory implements LoaderFactory {
        @Override
        public FileLoader build(Context context, FactoryContext fc) {
            // Delegates to the registered Uri to ParcelFileDescriptor loader; teardown releases
            // nothing.
            return new DirectUriLoader(fc.getLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public DirectUriLoader(FileLoader fl) {
        super(fl);
    }

}
