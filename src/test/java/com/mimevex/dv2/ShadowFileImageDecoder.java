package com.mimevex.dv2;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test host support: Robolectric's legacy ImageDecoder shadow lacks the file-descriptor form that
 * Android 12 and later call, which MediaStore.Images.Media.insertImage(path) reaches for each
 * downloaded photo; this hands it to the stream form it has.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
