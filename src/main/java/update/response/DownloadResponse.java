/*
 * Holds the result of an HTTP download: a status code, the response headers and the body bytes.
 * readResponse streams an OkHttp body into memory through StreamCopier under a size limit. It
 * keeps the bytes only when the copy succeeds; otherwise content keeps its earlier value, which
 * starts as an empty array.
 */
package update.response;

import com.hihonor.android.tallavex.adapter.StreamCopier;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadResponse {
    /**
     * Stays -1 until setStatusCode is called.
     */
    private int statusCode = -1;
    private byte[] content = new byte[0];
    private Headers headers = null;

    public byte[] getContent() {
        // Returns a copy, so callers cannot change the stored bytes.
        return content.clone();
    }

    public Headers getHeaders() {
        return headers;
    }

    /**
     * Convert Header to Map
     *
     * @param headers Http头集合类型
     * @return Map<String, String> 转换后的头集合
     */
    public Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> map = new HashMap<>(32);
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.name(i);
                // Duplicate header names write to the same map key, so each name ends up with a
                // single value.
                map.put(name, headers.get(name));
            }
        }
        return map;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 数据设置接口
     *
     * @param dataOutputStream ByteArrayOutputStream对象
     */
    public void setContent(ByteArrayOutputStream dataOutputStream) {
        // A null stream is ignored and the earlier content is kept.
        if (dataOutputStream != null) {
            content = dataOutputStream.toByteArray();
        }
    }

    /**
     * Reads the response body into the content.
     *
     * @param response Response 对象
     * @param fileLimit long
     */
    public void readResponse(Response response, long fileLimit) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        // A null response, or a null body below, returns early with content unchanged.
        if (response == null) {
            OucLog.error("TallaVex", "setContent response is null");
            return;
        }
        try {
            ResponseBody body = response.body();
            if (body == null) {
                OucLog.error("TallaVex", "setContent responseBody is null");
                return;
            }
            inputStream = body.byteStream();
            // If the copy fails, for example because of the size limit, any partly copied bytes
            // are discarded and content is left as it was.
            if (!StreamCopier.copyData(inputStream, outputStream, fileLimit)) {
                OucLog.debug("TallaVex", "setContent copyData fail");
                return;
            }
            content = outputStream.toByteArray();
        } finally {
            // Both streams are closed on every exit path, including the early returns inside the
            // try block.
            SpaceUtils.closeQuietly(inputStream, "close inputStream");
            SpaceUtils.closeQuietly(outputStream, "close byteArrayOutputStream");
        }
        // Reached only after a successful copy; the early returns inside the try leave the method
        // once the finally block has run.
        OucLog.debug("TallaVex", "setContent already!");
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
