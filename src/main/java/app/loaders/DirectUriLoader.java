/*
 * Glide file-descriptor loader for String models. The StringLoader base parses each string into a
 * Uri, reading a leading slash as a file path, and delegates to the Uri to ParcelFileDescriptor
 * loader the nested factory obtains. build ignores its Context.
 */
package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

public class DirectUriLoader extends StringLoader implements FileDescriptorModelLoader {

    public static class DirectUriFactory implements ModelLoaderFactory {
        @Override
        public FileDescriptorModelLoader build(Context context, GenericLoaderFactory fc) {
            return new DirectUriLoader(fc.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public DirectUriLoader(ModelLoader fl) {
        super(fl);
    }

}
