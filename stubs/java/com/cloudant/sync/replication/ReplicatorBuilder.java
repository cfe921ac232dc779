/*
 * Stand-in for com.cloudant.sync.replication.ReplicatorBuilder (Cloudant Sync Android, not served
 * by any registry): only the pull builder, with the source URI, target store, selector and request
 * interceptors.
 */
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.documentstore.DocumentStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ReplicatorBuilder {

    public static Pull pull() {
        return new Pull();
    }

    public static class Pull {
        public URI source;
        public DocumentStore target;
        public PullSelector selector;
        public final List<HttpConnectionRequestInterceptor> requestInterceptors = new ArrayList<>();

        public Pull from(URI source) {
            this.source = source;
            return this;
        }

        public Pull to(DocumentStore target) {
            this.target = target;
            return this;
        }

        public Pull selector(PullSelector selector) {
            this.selector = selector;
            return this;
        }

        public Pull addRequestInterceptors(HttpConnectionRequestInterceptor... interceptors) {
            requestInterceptors.addAll(Arrays.asList(interceptors));
            return this;
        }

        public Replicator build() {
            if (source == null || target == null) {
                throw new IllegalStateException("Source and target cannot be null");
            }
            return new Replicator(source, target.database(), selector, requestInterceptors);
        }
    }
}
