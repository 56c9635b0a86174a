/*
 * Checks the host's FileProviderProxy. buildUri wraps a clone provider's URI under the proxy
 * authority together with the user id and the clone authority. Opening that URI through the host's
 * ContentResolver reaches the clone's provider. The first test writes a file where
 * ChatFilesProvider looks and reads it back through the proxy. The second names a provider the
 * proxy cannot obtain and expects a null cursor instead of an exception.
 */
package com.garritix.main.li.client.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.garritix.main.li.client.EmptyProvider;
import com.robot.ui.inf.DeviceApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A clone's file shared through the host's FileProviderProxy: the proxy URI opens the clone
 * provider's file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderProxyTest {
    private static final String AUTHORITY = "com.example.chat.files";

    /**
     * The clone's own provider (the stand-in runtime runs a class of the provider's name): serves
     * the files under files/chat/.
     */
    public static class ChatFilesProvider extends EmptyProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Resolves the URI's last path segment under files/chat of its context. For the proxy
            // URI of notes.txt, this is the file the test writes under app.getFilesDir()/chat,
            // opened read-only.
            return ParcelFileDescriptor.open(new File(new File(getContext().getFilesDir(), "chat"), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static ProviderInfo provider(String authority, String name) {
        // Only the authority and class name are set. That is all this test gives the clone's
        // install for its declared provider.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.name = name;
        return provider;
    }

    @Test
    public void aProxyUriOpensTheCloneProvidersFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat", provider(AUTHORITY, ChatFilesProvider.class.getName())));
        File dir = new File(app.getFilesDir(), "chat");
        // The files dir has no chat folder until the test makes one, and FileOutputStream does not
        // create parents.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "notes.txt"))) {
            out.write("hello from the clone".getBytes(StandardCharsets.UTF_8));
        }

        Uri proxyUri = FileProviderProxy.buildUri(0, AUTHORITY, Uri.parse("content://" + AUTHORITY + "/notes.txt"));
        try (InputStream in = app.getContentResolver().openInputStream(proxyUri)) {
            assertEquals("hello from the clone", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Layout: proxy authority, then user 0, then the clone authority, then the whole original
        // URI percent-encoded as one segment. The encoding keeps its colon and slashes from
        // splitting into further segments.
        assertEquals("content://com.garritix.robot.fileProviderProxy/0/" + AUTHORITY + "/content%3A%2F%2F" + AUTHORITY + "%2Fnotes.txt",
                proxyUri.toString());
    }

    @Test
    public void aProxyUriOfAProviderThatCannotBeHadQueriesNothing() throws Exception {
        String authority = "com.example.chat.photos";
        DeviceApps.cloneApks(0, DeviceApps.install("com.example.chat", "Chat", provider(authority, "com.example.chat.PhotosProvider")));

        Uri proxyUri = FileProviderProxy.buildUri(0, authority, Uri.parse("content://" + authority + "/photos"));

        // When the clone's provider cannot be had, the proxied query returns null rather than
        // throwing.
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(proxyUri, null, null, null, null));
    }
}
