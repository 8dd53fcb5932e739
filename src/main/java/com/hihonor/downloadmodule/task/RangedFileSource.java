/*
 * Exposes an inclusive byte range of a file as an Okio Source: the constructor skips to start and
 * sets a byte budget, read hands out at most that budget, and close releases the file.
 */
package com.hihonor.downloadmodule.task;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public class RangedFileSource implements Source {
    private final BufferedSource source;

    // 用于记录读取的长度
    private final long limit;
    private long remaining;

    public RangedFileSource(File file, long start, long end) throws IOException {
        // 创建一个 FileInputStream，并跳过 start 个字节
        FileInputStream fis = new FileInputStream(file);
        InputStream fileStream = fis;
        // skip may move fewer bytes, for instance when start lies past the end of the file, so the
        // stream is closed and construction fails.
        if(fileStream.skip(start) != start) {
           SystemInfoUtils.closeStream(fileStream, "fileSource");
            LogUtil.logWarn("HnUpdateService","skip file error");
           throw new IOException("Did not jump to the specified location.");
        }
        // 用 Okio 的 source 函数将 FileInputStream 转换为 Source
        source = Okio.buffer(Okio.source(fileStream));

        // 限制读取的字节数
        limit = end - start + 1;
        remaining = limit;
    }

    @Override public Timeout timeout() {
        return Timeout.NONE;
    }

    @Override public void close() {
        // The isOpen check keeps a second close from closing the stream again.
        if(source != null && source.isOpen()) {
            LogUtil.logDebug("HnUpdateService","close");
            SystemInfoUtils.closeStream(source, "fileSource");
        }

    }

    @Override
    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
        // 检查是否已经读取了足够的字节
        if (remaining == 0) {
            return -1L;
        }

        // 读取指定字节范围内的数据
        long toRead = Math.min(byteCount, remaining);
        long bytesRead = source.read(sink, toRead);

        // If the file ends before the budget is used, the -1 is passed through with remaining
        // still above zero.
        if (bytesRead != -1) {
            remaining -= bytesRead;
        }

        return bytesRead;
    }
}
