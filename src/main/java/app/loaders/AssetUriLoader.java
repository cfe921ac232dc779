package app.loaders;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import dhq__.fetcher.AssetFetcher;
import dhq__.fetcher.DataFetcher;
import dhq__.fetcher.UriFetcher;
import dhq__.loading.AssetDescriptor;
import dhq__.loading.ContextProxyLoader;
import dhq__.loading.FactoryContext;
import dhq__.loading.FileLoader;
import dhq__.loading.LoaderFactory;

public class AssetUriLoader extends ContextProxyLoader implements FileLoader {
    public static class AssetUriFactory implements LoaderFactory {
        @Override
        public FileLoader build(Context context, FactoryContext fc) {
            // Unlike the other factories, this one delegates to the AssetDescriptor loader rather
            // than a Uri one.
            return new AssetUriLoader(context, fc.getLoader(AssetDescriptor.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {}
    }

    @Override
    public DataFetcher getAssetFetcher(Context context, String assetName) {
        // Assets come from the application context, so the fetcher receives an AssetManager, not
        // the passed context.
        return new AssetFetcher(context.getApplicationContext().getAssets(), assetName);
    }

    @Override
    public DataFetcher getUriFetcher(Context context, Uri uri) {
        // This fetcher keeps the context exactly as given.
        return new UriFetcher(context, uri);
    }

    public AssetUriLoader(Context context, FileLoader fl) {
        super(context, fl);
    }
}
