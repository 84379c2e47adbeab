/*
 * Stand-in for Compressor of id.zelory.compressor 1.x, which no registry serves here (see README).
 * Written from this app's callers alone, with only the members that they call. The defaults of
 * getDefault are this app's own: at most 1024 x 1024 pixels, quality 75, JPEG.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;

public class Compressor {

    private final Context context;
    private int maxWidth = 1024;
    private int maxHeight = 1024;
    private int quality = 75;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private Compressor(Context context) {
        this.context = context;
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context);
    }

    /**
     * Emits the compressed copy of file, or the failure as the error.
     */
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws IOException {
                return compressToFile(file);
            }
        });
    }

    /**
     * Scales the image down to fit within the maximum width and height, keeping its aspect ratio,
     * and writes it in the format and quality set to the cache folder "compressed", with the
     * format's extension.
     */
    private File compressToFile(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file.getName());
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File folder = new File(context.getCacheDir(), "compressed");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File compressed = new File(folder, (dot > 0 ? name.substring(0, dot) : name) + "."
                + compressFormat.name().toLowerCase(Locale.ROOT));
        try (OutputStream out = new FileOutputStream(compressed)) {
            if (!bitmap.compress(compressFormat, quality, out)) {
                throw new IOException("Cannot write " + compressed.getName());
            }
        }
        return compressed;
    }

    public static class Builder {

        private final Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setMaxWidth(int maxWidth) {
            compressor.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            compressor.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            compressor.compressFormat = compressFormat;
            return this;
        }

        public Compressor build() {
            return compressor;
        }
    }
}
