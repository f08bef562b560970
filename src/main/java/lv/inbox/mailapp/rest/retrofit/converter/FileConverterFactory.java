/*
 * Gives Retrofit a converter that streams a File-typed response body into the one file set at
 * creation and returns that file.
 */
package lv.inbox.mailapp.rest.retrofit.converter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Writes a File-typed response body into the given file and returns that file.
 */
public final class FileConverterFactory extends Converter.Factory {
    private final File file;

    private FileConverterFactory(File file) {
        this.file = file;
    }

    public static FileConverterFactory create(File file) {
        return new FileConverterFactory(file);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for other types lets Retrofit try the next converter factory.
        if (type != File.class) return null;
        // Every File response through this factory writes to the same file, so each one overwrites
        // the previous one.
        return body -> {
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return file;
        };
    }
}
