package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import dhq__.loading.BaseLoader;
import dhq__.loading.FactoryContext;
import dhq__.loading.FileLoader;
import dhq__.loading.LoaderFactory;

public class UriFileDescriptorLoader extends BaseLoader implements FileLoader {

    public static class UriFileDescriptorFactory implements LoaderFactory {
        @Override
        public FileLoader build(Context context, FactoryContext fc) {
            // Wraps whatever loader the factory context holds for Uri to ParcelFileDescriptor;
            // teardown has nothing to release.
            return new UriFileDescriptorLoader(fc.getLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public UriFileDescriptorLoader(FileLoader fl) {
        super(fl);
    }

}
