/*
 * Glide file-descriptor loader for Android resource ids. The ResourceLoader base turns an id into
 * an android.resource Uri and hands it to the wrapped loader. The nested factory builds that
 * loader from the registered Uri to ParcelFileDescriptor loader and releases nothing on teardown.
 */
package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.ResourceLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ContextUriFileLoader extends ResourceLoader implements FileDescriptorModelLoader {

    public static class ContextUriFileFactory implements ModelLoaderFactory {
        @Override
        public FileDescriptorModelLoader build(Context context, GenericLoaderFactory fc) {
            return new ContextUriFileLoader(context, fc.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public ContextUriFileLoader(Context context, ModelLoader fl) {
        super(context, fl);
    }

}
