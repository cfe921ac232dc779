/*
 * Glide file-descriptor loader for Uri models. The UriLoader base sends local URIs to the asset or
 * local fetcher supplied here, and other URIs to the wrapped GlideUrl loader. Glide creates it
 * through the nested factory, which wires in the GlideUrl to ParcelFileDescriptor loader.
 */
package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.FileDescriptorAssetPathFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.UriLoader;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.file_descriptor.FileDescriptorModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class AssetUriLoader extends UriLoader implements FileDescriptorModelLoader {
    public static class AssetUriFactory implements ModelLoaderFactory {
        @Override
        public FileDescriptorModelLoader build(Context context, GenericLoaderFactory fc) {
            return new AssetUriLoader(context, fc.buildModelLoader(GlideUrl.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    @Override
    public DataFetcher getAssetPathFetcher(Context context, String assetName) {
        // Only the application context's AssetManager is handed to the fetcher.
        return new FileDescriptorAssetPathFetcher(context.getApplicationContext().getAssets(), assetName);
    }

    @Override
    public DataFetcher getLocalUriFetcher(Context context, Uri uri) {
        return new FileDescriptorLocalUriFetcher(context, uri);
    }

    public AssetUriLoader(Context context, ModelLoader fl) {
        super(context, fl);
    }
}
