package com.garvaza.tianhai.android;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.FacebookSdk;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.AdsService;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.InAppReviewService;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.ironsource.mediationsdk.IronSource;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's application (picked up by its name): does what the host does on a phone and
 * Robolectric does not. Facebook's init provider does not run here, so the SDK is initialised as
 * it would, with no network; Glide's avatar loads fail at once, so no lookup leaves the machine.
 */
public class TestTianHaiApp extends TianHaiApp {
    /**
     * On a phone each start of the app is a new process; Robolectric keeps static fields from test
     * to test, so the app's singletons and the ad SDK start anew here, before any component is made.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> c : new Class<?>[]{TianhaiApi.class, Storage.class, AccountManager.class,
                GameRequestManager.class, InAppReviewService.class, AdsService.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(NotificationService.class, "gameRequestManager", GameRequestManager.get());
        ReflectionHelpers.setStaticField(NotificationService.class, "accountManager", AccountManager.get());
        ReflectionHelpers.setStaticField(IronSource.class, "ready", false);
        ReflectionHelpers.setStaticField(IronSource.class, "listener", null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.setExecutor(command -> { });
        FacebookSdk.sdkInitialize(this);
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OfflineLoader());
    }

    private static class OfflineLoader implements ModelLoader<GlideUrl, InputStream>,
            ModelLoaderFactory<GlideUrl, InputStream>, DataFetcher<InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(url), this);
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            return true;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            callback.onLoadFailed(new IOException("offline"));
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
