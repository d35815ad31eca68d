/*
 * Checks a stream URL by sending an asynchronous HEAD request through OkHttp and reports the
 * outcome as a future StreamStatus. checkUrl rewrites websocket schemes, parses the URL and
 * enqueues the call. The inner ResponseCallback then completes the future on the callback thread:
 * with the mapped status when a response arrives, or with the IOException on failure.
 */
package tv.velbedex.player.internal;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import tv.velbedex.player.internal.PlayerChoreographerEvent.StreamStatus;
import tv.velbedex.shadow.okhttp3.Call;
import tv.velbedex.shadow.okhttp3.Callback;
import tv.velbedex.shadow.okhttp3.HttpUrl;
import tv.velbedex.shadow.okhttp3.OkHttpClient;
import tv.velbedex.shadow.okhttp3.Request;
import tv.velbedex.shadow.okhttp3.RequestBody;
import tv.velbedex.shadow.okhttp3.Response;

class HttpUrlChecker implements UrlChecker {
    private static final Logger logger = LoggerFactory.getLogger(HttpUrlChecker.class);
    private final OkHttpClient client;

    HttpUrlChecker() {
        // Redirects are followed, so the reported status is that of the final hop rather than a
        // 3xx.
        client = new OkHttpClient.Builder().followRedirects(true).build();
    }

    @Override
    public final ListenableFuture<StreamStatus> checkUrl(String url) {
        SettableFuture<StreamStatus> future = SettableFuture.create();
        Request.Builder requestBuilder = new Request.Builder().method("HEAD", (RequestBody) null);
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        // websocket schemes are checked over plain HTTP(S)
        String httpUrl;
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            httpUrl = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            httpUrl = "https:" + url.substring(4);
        } else {
            httpUrl = url;
        }
        HttpUrl parsedUrl = HttpUrl.parse(httpUrl);
        // An unparseable URL is rejected by a synchronous exception rather than through the
        // future, so callers must handle both paths.
        if (parsedUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + httpUrl);
        }
        Request request = requestBuilder.url(parsedUrl).build();
        client.newCall(request).enqueue(new ResponseCallback(url, future));
        return future;
    }

    /**
     * Keeps the caller's original URL, before any rewrite, for the failure log, together with the
     * future it must complete.
     */
    final class ResponseCallback implements Callback {
        private final String url;
        private final SettableFuture<StreamStatus> future;

        ResponseCallback(String url, SettableFuture<StreamStatus> future) {
            this.url = url;
            this.future = future;
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            logger.warn("checkUrl onFailure: url: {},  exception: {}", url, e.toString());
            future.setException(e);
        }

        @Override
        public final void onResponse(Call call, Response response) {
            final int httpStatusCode = response.code();
            // Codes outside the three known statuses fall back to NoContent, so a 404 or a 500
            // completes the future normally as NoContent instead of as an exception.
            future.set(StreamStatus.fromHttpStatusCode(httpStatusCode).or(StreamStatus.NoContent));
            // Closing releases the response's connection resources; no body is read because the
            // request is HEAD.
            response.close();
        }
    }
}
