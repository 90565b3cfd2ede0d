/*
 * Checks each reply's status field and turns failures into IOExceptions before the body reaches
 * the converter. The body can be read only once, so it is read into a string and a new body with a
 * chosen content type is rebuilt for the returned response.
 */
package com.garvaza.tianhai.android.service.network.interceptor;

import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThrowWrongStatusErrorAndJsonConvectorInterceptor implements Interceptor {
    private Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String urlPath = request.url().encodedPath();
        Response response = chain.proceed(request);

        MediaType contentType = response.body().contentType();
        String bodyString = response.body().string();

        // Config replies carry no status, so they pass through with their original content type.
        if (urlPath.endsWith("get_config.php")) {
            return response.newBuilder()
                    .body(ResponseBody.create(contentType, bodyString))
                    .build();
        }

        // A bare OK body is not JSON, so it is wrapped by hand; for an empty body Gson returns
        // null.
        TianHaiStatus status = "OK".equals(bodyString) ? new TianHaiStatus("OK") : gson.fromJson(bodyString, TianHaiStatus.class);

        if (status == null) {
            throw new IOException("Can't parse html body: " + bodyString);
        } else if ("OK".equals(status.status) || "OK.FB".equals(status.status)) {
            // OK and OK.FB replies are relabeled as JSON so the converter parses them.
            contentType = MediaType.parse("application/json");
        } else if ("CANCELED".equals(status.status)) {
            contentType = MediaType.parse("text/plain");
        } else if ("NO_PUSH".equals(status.status)) {
            // Signals an empty push queue; NotificationService ends its drain on this exception
            // without logging.
            throw new NotificationService.GetNoPushException("status: No_PUSH, no more notifications.");
        } else {
            throw new IOException(status.toString());
        }

        return response.newBuilder()
                .body(ResponseBody.create(contentType, bodyString))
                .build();
    }


}
