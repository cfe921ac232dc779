/*
 * Glide file-descriptor loader for File models. The FileLoader base converts each File to a file
 * Uri and delegates to the Uri to ParcelFileDescriptor loader obtained by the nested factory.
 * build ignores its Context, and teardown releases nothing.
 */
package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.model.FileLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class UriFileDescriptorLoader extends FileLoader implements FileDescriptorModelLoader {

    public static class UriFileDescriptorFactory implements ModelLoaderFactory {
        @Override
        public FileDescriptorModelLoader build(Context context, GenericLoaderFactory fc) {
            return new UriFileDescriptorLoader(fc.buildModelLoader(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    public UriFileDescriptorLoader(ModelLoader fl) {
        super(fl);
    }

}
