package com.garritix.main.li.helper.uri;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.garritix.main.li.client.stub.FileProviderProxy;
import com.garritix.main.li.server.robservice.pm.RobPackageManager;

/**
 * Rewrites a clone's uris for the system: a content uri of a clone's provider (which the system
 * does not know) goes through the host's FileProviderProxy; other uris are left as they are.
 */
public class UriRewriter {

    public static Uri rewrite(int userId, Context context, Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme())) {
            return uri;
        }
        ProviderInfo provider = RobPackageManager.get().resolveContentProvider(uri.getAuthority(), 0, userId);
        return provider != null ? FileProviderProxy.buildUri(userId, uri.getAuthority(), uri) : uri;
    }
}
