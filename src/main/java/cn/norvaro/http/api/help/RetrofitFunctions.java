/*
 * Builds multipart form bodies from local file paths, each file becoming a part under the given
 * field name with its own file name.
 */
package cn.norvaro.http.api.help;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RetrofitFunctions {

    /**
     * Every path yields one part under the same field name; an empty array leaves no parts, and
     * OkHttp's build then throws IllegalStateException.
     */
    public static MultipartBody filesToMultipartBody(String name, String[] filePaths, MediaType mediaType){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for(String path: filePaths){
            File file = new File(path);
            // The file is only read when the body is written, so a missing file fails at send
            // time, not here.
            RequestBody requestBody = RequestBody.create(mediaType, file);
            builder.addFormDataPart(name, file.getName(), requestBody);
        }
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }

    public static MultipartBody fileToMultipartBody(String name, String filePath, MediaType mediaType){
        MultipartBody.Builder builder = new MultipartBody.Builder();

        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(mediaType, file);
        builder.addFormDataPart(name, file.getName(), requestBody);
        builder.setType(MultipartBody.FORM);
        return builder.build();
    }
}
