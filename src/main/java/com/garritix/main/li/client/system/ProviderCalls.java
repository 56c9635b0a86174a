/*
 * Builds one ContentProvider.call request: an authority, a method name, an optional string
 * argument, and typed extras gathered into a Bundle. The request is sent through the context's
 * ContentResolver, and every failure becomes a null answer.
 */
package com.garritix.main.li.client.system;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Calls ContentProvider.call of a provider by authority, the engine's way across processes.
 */
public class ProviderCalls {

    public static class ProviderCallBuilder {
        private final Context context;
        private final String authority;
        /**
         * The Bundle is created once per builder and only ever added to, so calling call() again
         * resends every extra added so far.
         */
        private final Bundle extras = new Bundle();
        private String method;
        private String arg;

        public ProviderCallBuilder(Context context, String authority) {
            this.context = context;
            this.authority = authority;
        }

        public ProviderCallBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public ProviderCallBuilder setArg(String arg) {
            this.arg = arg;
            return this;
        }

        /**
         * Puts a String, Integer, Boolean, int[] or Parcelable value under key.
         */
        public ProviderCallBuilder addArg(String key, Object value) {
            // The checks run in a fixed order, and types outside the list throw; for example a
            // Long or a String[] is rejected, even though Bundle could hold them.
            if (value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof int[]) {
                extras.putIntArray(key, (int[]) value);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(key, (Parcelable) value);
            } else if (value != null) {
                throw new IllegalArgumentException("unsupported argument " + key + ": " + value.getClass());
            }
            return this;
        }

        /**
         * The provider's answer, or null when the provider is missing or the call failed.
         */
        public Bundle call() {
            try {
                return context.getContentResolver().call(Uri.parse("content://" + authority), method, arg, extras);
            } catch (Exception e) {
                // Exceptions are printed and swallowed, so callers cannot tell a missing provider
                // from a provider that returned null.
                e.printStackTrace();
                return null;
            }
        }
    }
}
