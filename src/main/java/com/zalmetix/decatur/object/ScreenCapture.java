package com.zalmetix.decatur.object;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalmetix.decatur.CoreInterfaceable;
import com.zalmetix.decatur.log.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Captures the screen for the tutor with the grant that ScreenCaptureActivity gets from the user:
 * the screen is mirrored into an ImageReader, and every interval (ms) the newest frame goes to
 * the pipe that the tutor named, as one PNG. MediaProjection needs API level 21.
 */
@TargetApi(21)
public class ScreenCapture extends CoreInterfaceObject
{
    private Context mContext;
    private MediaProjection mProjection;
    private String mPipeUri;
    private int mInterval;
    private ImageReader mReader;
    private VirtualDisplay mDisplay;
    private HandlerThread mThread;
    private Image mFrame;
    private Timer mTimer;
    private OutputStream mPipe;

    public ScreenCapture(CoreInterfaceable coreInterface, Context context)
    {
        super(coreInterface);
        mContext = context;
    }

    /**
     * Where the frames go, and how often; used by the next start.
     */
    public void setPipe(String pipeUri, int interval)
    {
        mPipeUri = pipeUri;
        mInterval = interval;
    }

    /**
     * Takes the grant from the permission prompt's result and starts sending frames.
     */
    public void start(int resultCode, Intent data)
    {
        MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mProjection = manager.getMediaProjection(resultCode, data);
        final MediaProjection projection = mProjection;
        mProjection.registerCallback(new MediaProjection.Callback()
        {
            @Override
            public void onStop()
            {
                // The user or the system ended the grant: the capture ends with it.
                if (projection == mProjection)
                {
                    stop();
                }
            }
        }, null);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        mThread = new HandlerThread("ScreenCapture");
        mThread.start();
        mReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        mReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                keepFrame(reader);
            }
        }, new Handler(mThread.getLooper()));
        mDisplay = mProjection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mReader.getSurface(), null, null);

        final String path = Uri.parse(mPipeUri).getPath();
        mTimer = new Timer("ScreenCapture");
        mTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                sendFrame(path);
            }
        }, mInterval, mInterval);
    }

    /**
     * Keeps the newest frame of the display until the next send.
     */
    private synchronized void keepFrame(ImageReader reader)
    {
        // A frame announced before the stop comes after it.
        if (reader != mReader)
        {
            return;
        }
        Image image = reader.acquireNextImage();
        if (mFrame != null)
        {
            mFrame.close();
        }
        mFrame = image;
    }

    /**
     * Writes the newest frame, if one came since the last, to the pipe; the pipe is opened on the
     * first.
     */
    private synchronized void sendFrame(String path)
    {
        if (mFrame == null)
        {
            return;
        }
        try
        {
            Image.Plane plane = mFrame.getPlanes()[0];
            Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), mFrame.getHeight(), Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(plane.getBuffer());
            Bitmap frame = Bitmap.createBitmap(padded, 0, 0, mFrame.getWidth(), mFrame.getHeight());
            if (mPipe == null)
            {
                mPipe = new FileOutputStream(path);
            }
            frame.compress(Bitmap.CompressFormat.PNG, 100, mPipe);
            mPipe.flush();
        }
        catch (IOException e)
        {
            Log.e("ScreenCapture", "Cannot send a frame to " + path, e);
        }
        finally
        {
            mFrame.close();
            mFrame = null;
        }
    }

    /**
     * Stops sending frames and releases the display, the reader and the grant, if one is held.
     */
    public synchronized void stop()
    {
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mDisplay.release();
            // Closing the reader closes the frame it gave.
            mReader.close();
            mReader = null;
            mFrame = null;
            mThread.quit();
        }
        if (mPipe != null)
        {
            try
            {
                mPipe.close();
            }
            catch (IOException e)
            {
                Log.e("ScreenCapture", "Cannot close the pipe", e);
            }
            mPipe = null;
        }
        if (mProjection != null)
        {
            mProjection.stop();
            mProjection = null;
        }
    }

    @Override
    public void destroy()
    {
        stop();
    }
}
