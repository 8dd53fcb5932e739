/*
 * Reads text from raw resources and compiles OpenGL ES 2.0 shaders; the GL calls need a current GL
 * context on the calling thread. loadFromRawFile copies bytes, decodes them as UTF-8, turns CRLF
 * into LF and returns null on failure. readTextFromRawFile reads lines with the default charset
 * and always returns a string, which may be partial. compileShader returns a shader handle, or 0
 * on failure.
 */
package render.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    /**
     * str is set only after the full read and decode succeed, so any exception leaves it null;
     * errors are only logged.
     */
    public static String loadFromRawFile(Context context, int resId) {
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String str = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read();
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(read);
            }
            str = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            // The pattern is the regex \r\n, so each CRLF pair becomes LF while a lone CR stays.
            str = str.replaceAll("\\r\n", "\n");
        } catch (Exception e) {
            Log.e(TAG, "loadFromRawFile Exception = ", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "loadFromRawFile Exception = ", e);
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "loadFromRawFile Exception = ", e);
                }
            }
        }
        return str;
    }

    public static int compileShader(int shaderType, String source) {
        int glCreateShader = GLES20.glCreateShader(shaderType);
        // A handle of 0 from glCreateShader is returned as is, so callers get 0 for both a
        // creation failure and a compile failure.
        if (glCreateShader != 0) {
            GLES20.glShaderSource(glCreateShader, source);
            GLES20.glCompileShader(glCreateShader);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(glCreateShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            // Status 1 is GL_TRUE; on any other value the info log is read before glDeleteShader,
            // because the handle is no longer valid afterwards.
            if (compileStatus[0] != 1) {
                Log.d(TAG, "shader compile error: " + GLES20.glGetShaderInfoLog(glCreateShader));
                GLES20.glDeleteShader(glCreateShader);
                return 0;
            }
        }
        return glCreateShader;
    }

    /**
     * Each line gets a trailing \n, so "a\r\nb" becomes "a\nb\n"; if reading throws, the lines
     * gathered so far are returned and the error is only logged.
     */
    public static String readTextFromRawFile(Context context, int resId) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream openRawResource = context.getResources().openRawResource(resId);
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(openRawResource));
                while (true) {
                    try {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                        sb.append("\n");
                    } catch (Throwable th) {
                        // The reader is closed before rethrowing, and a close error is attached as
                        // suppressed so the read error stays primary.
                        try {
                            bufferedReader.close();
                        } catch (Throwable closeError) {
                            th.addSuppressed(closeError);
                        }
                        throw th;
                    }
                }
                bufferedReader.close();
                if (openRawResource != null) {
                    openRawResource.close();
                }
            } catch (Throwable th) {
                if (openRawResource != null) {
                    try {
                        openRawResource.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                }
                throw th;
            }
        } catch (Exception e) {
            Log.e(TAG, "readTxt Exception = ", e);
        }
        return sb.toString();
    }
}
