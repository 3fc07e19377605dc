package com.calnevel.assxqx4;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads val$url into a fresh ap_video directory on external storage. It then passes the file
 * path to onDownloaded, or null on any failure.
 */
final class AbstractAdView$6
    implements AdCallback<String>
{

    final AbstractAdView val$view;
    final String val$url;
    String videoPath;

    @Override
    public final void onDownloaded(final String path)
    {
        new StringBuilder("Video file: ").append(path);
        Logger.trace();
        try
        {
            // A null or empty path marks the video as failed. A usable path is posted to the
            // view's handler rather than loaded on the calling thread.
            if (path != null && !path.equals(""))
            {
                val$view.handler.post(new Runnable() {

                    @Override
                    public final void run()
                    {
                        AbstractAdView.access$3200(AbstractAdView$6.this.val$view, path);
                    }
                });
            } else
            {
                Logger.warn("Not able to download video");
                val$view.videoLoadFailed = true;
            }
        }
        catch (Exception exception)
        {
            // A failure while posting also marks the video as failed.
            Logger.error("Error occured while download video", exception);
            val$view.videoLoadFailed = true;
        }
    }

    @Override
    public final void download()
    {
        try
        {
            File storageDir = Environment.getExternalStorageDirectory();
            File videoDir = new File(storageDir, "ap_video");
            if (videoDir.exists() && videoDir.isDirectory())
            {
                // The old directory is first renamed to ap_video followed by the current millis
                // and deleted there. This frees the name so a new ap_video can be created at once.
                File oldDir = new File(videoDir.getAbsolutePath() + System.currentTimeMillis());
                new StringBuilder("File renamed: ").append(videoDir.renameTo(oldDir));
                Logger.trace();
                AdUtils.deleteDirectory(oldDir);
                videoDir.mkdirs();
                videoPath = videoDir.getAbsolutePath();
            } else if (videoDir.mkdirs())
            {
                videoPath = videoDir.getAbsolutePath();
            }
            // The network work runs on its own thread, so download returns at once. onDownloaded
            // is then called from that thread, not the caller's.
            new Thread(new Runnable() {

                @Override
                public final void run()
                {
                    try
                    {
                        URLConnection urlconnection = new URL(AbstractAdView$6.this.val$url).openConnection();
                        // Connect and read each give up after 7 seconds. A timeout lands in the
                        // SocketTimeoutException branch and reports null.
                        urlconnection.setConnectTimeout(7000);
                        urlconnection.setReadTimeout(7000);
                        urlconnection.connect();
                        Logger.debug("Content-length: " + urlconnection.getContentLength());
                        InputStream inputstream = urlconnection.getInputStream();
                        File videoFile = new File(AbstractAdView$6.this.videoPath, "ad_video.mp4");
                        try
                        {
                            if (videoFile.exists())
                                videoFile.delete();
                        }
                        catch (Exception exception1)
                        {
                            new StringBuilder("error in file deletion: ").append(exception1.getMessage());
                            Logger.trace();
                        }
                        // Both streams are closed on every path, a read that fails partway included.
                        try (inputstream; FileOutputStream fileoutputstream = new FileOutputStream(videoFile))
                        {
                            byte[] buffer = new byte[1024];
                            int read;
                            // Copies in 1024-byte chunks until read returns -1 at end of stream.
                            while ((read = inputstream.read(buffer)) > 0)
                                fileoutputstream.write(buffer, 0, read);
                        }
                        onDownloaded(videoFile.getAbsolutePath());
                        return;
                    }
                    catch (SocketTimeoutException sockettimeoutexception)
                    {
                        Logger.error("SocketTimeoutException Thrown: " + sockettimeoutexception.getMessage());
                    }
                    catch (MalformedURLException malformedurlexception)
                    {
                        Logger.error("MalformedURLException Thrown: " + malformedurlexception.getMessage());
                    }
                    catch (IOException ioexception)
                    {
                        Logger.error("IOException Thrown: " + ioexception.getMessage());
                    }
                    catch (Exception exception)
                    {
                        Logger.error("Exception Thrown: " + exception.getMessage());
                    }
                    // Reached only after one of the catch blocks ran, since the success path
                    // returns above.
                    onDownloaded(null);
                }
            }, "abs_dwn_video").start();
            return;
        }
        catch (Exception exception)
        {
            Logger.error("Exception Thrown: " + exception.getMessage());
        }
        catch (Throwable throwable)
        {
            Logger.error("Throwable: " + throwable.getMessage());
        }
        // Reached only when preparing the directory or starting the thread threw.
        onDownloaded(null);
    }

    AbstractAdView$6(AbstractAdView abstractadview, String s)
    {
        val$view = abstractadview;
        val$url = s;
        videoPath = "";
    }
}
