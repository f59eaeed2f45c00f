/*
 * Receives the HTTP result of an update download, writes the body to the activity's apkPath file,
 * and reports through the activity's handler: what 100 carries the integer percent after each
 * chunk, 200 carries the saved file's absolute path, and 300 signals failure of either the request
 * or the copy. Streams are closed in finally whether or not the copy succeeded.
 */
package app.view.mine.listeners;

import android.os.Message;
import android.util.Log;

import com.valvorio.reader.tsdq.view.mine.UpdateActivity;

import app.core.util.HttpHelper;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateDownloader implements HttpHelper.HttpCallback {
    public final UpdateActivity updateActivity;

    public UpdateDownloader(UpdateActivity updateActivity) {
        this.updateActivity = updateActivity;
    }

    @Override
    public void onDownloadFailure(Call call, IOException e) {
        Log.e("UpdateActivity", "失败 接口返回:" + e.getMessage());
        Message message = Message.obtain();
        message.what = 300;
        updateActivity.handler.sendMessage(message);
    }

    @Override
    public void onDownloadResponse(Call call, Response response) {
        InputStream is = null;
        // Copies in 2048-byte chunks and sends one progress message per chunk read.
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fileOutputStream = null;
        try {
            is = response.body().byteStream();
            long contentLength = response.body().contentLength();
            File file = new File(updateActivity.apkPath);
            fileOutputStream = new FileOutputStream(file);
            int progress;
            long sum = 0;
            while ((len = is.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                sum += len;
                Message message = Message.obtain();
                message.what = 100;
                // Percent is bytes so far over contentLength; for example 512000 of 1024000 bytes
                // gives 50.
                progress = (int) (sum * 1.0f / contentLength * 100);
                message.obj = progress;
                updateActivity.handler.sendMessage(message);
            }
            // Success is reported only after the loop reaches end of stream and the file has been
            // flushed.
            fileOutputStream.flush();
            Message message = Message.obtain();
            message.what = 200;
            message.obj = file.getAbsolutePath();
            updateActivity.handler.sendMessage(message);
            response.body().close();
        } catch (Exception e) {
            Message message = Message.obtain();
            message.what = 300;
            updateActivity.handler.sendMessage(message);
            Log.e("UpdateActivity", "下载失败：" + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so an error closing the input does not skip
            // closing the file.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e("UpdateActivity", e.getMessage());
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.e("UpdateActivity", e.getMessage());
            }
        }
    }
}
