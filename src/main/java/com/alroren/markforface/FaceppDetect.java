/*
 * Runs face detection and face comparison through the Face++ HTTP client on new background
 * threads, and hands each JSON result back through the Handler given at construction. detect
 * shrinks and JPEG-encodes a bitmap before uploading it, and tags the reply with the caller's
 * message code. compare sends two face IDs and tags the reply with code 1343. A parse failure
 * yields a message whose obj is null, so the receiver must check it before use.
 */
package com.alroren.markforface;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;

import com.facepp.error.FaceppParseException;
import com.facepp.http.HttpRequests;
import com.facepp.http.PostParameters;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class FaceppDetect {
    private Handler mHandler;

    public FaceppDetect(Handler handler) {
        mHandler = handler;
    }

    public void detect(final Bitmap img, final int msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpRequests httpRequest = new HttpRequests("YOUR_API_KEY", "YOUR_API_SECRET", true, false);

                // scale the image down so that neither side exceeds 600px
                float scale = Math.min(1, Math.min(600f / img.getWidth(), 600f / img.getHeight()));
                // Example: a 1200x900 bitmap gives min(1, 0.5, 0.667) = 0.5 and becomes 600x450; a
                // 400x300 bitmap gives 1 and is never enlarged.
                Matrix mat = new Matrix();
                mat.postScale(scale, scale);

                Bitmap imgSmall = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), mat, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imgSmall.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        stream);

                byte[] array = stream.toByteArray();

                Message m = new Message();
                m.what = msg;

                // detect
                try {
                    // This runs on the worker thread, so the blocking network call does not hold
                    // up the UI.
                    JSONObject result = httpRequest.detectionDetect(new PostParameters().setImg(array));
                    m.obj = result;
                } catch (FaceppParseException e) {
                    e.printStackTrace();
                    m.obj = null;
                }

                // Without a handler, the detection result is dropped.
                if (mHandler != null)
                    mHandler.sendMessage(m);
            }
        }).start();
    }

    public void compare(final String ModelFaceId, final String faceId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpRequests httpRequest = new HttpRequests("YOUR_API_KEY", "YOUR_API_SECRET", true, false);
                Message m = new Message();
                m.what = 1343;
                try {
                    JSONObject result = httpRequest.recognitionCompare(new PostParameters().setFaceId1(ModelFaceId).setFaceId2(faceId));
                    m.obj = result;
                } catch (FaceppParseException e) {
                    e.printStackTrace();
                    m.obj = null;
                }
                mHandler.sendMessage(m);
            }
        }).start();
    }

}
