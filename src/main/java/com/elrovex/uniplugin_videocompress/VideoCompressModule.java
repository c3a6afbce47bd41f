/*
 * Gives JavaScript three Weex module methods for video work: reading a video's width, height and
 * bitrate, saving one frame as a JPEG, and compressing a video. compressAction reads the options
 * and treats missing or non-positive numbers as absent. It passes them to executeScaleVideo, which
 * picks the output file while holding a lock and then starts a background thread. That thread
 * reads the source metadata, derives output size and bitrate from fixed 720-pixel and 1,600,000
 * bit/s targets unless the caller set them, and runs VideoProcessor. Replies are JSON objects
 * whose code is the string "0" on success and "1" on failure; frame images are written by
 * bitmap2File.
 */
package com.elrovex.uniplugin_videocompress;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.elrovex.uniplugin_videocompress.util.AudioUtil;
import com.elrovex.uniplugin_videocompress.util.VideoProgressListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoCompressModule extends WXModule {
    /**
     * Tag used by every log call in this module.
     */
    String TAG = "VideoCompressModule";

    /**
     * Runs off the UI thread. It returns without calling the callback when the context is not an
     * Activity, options is null, or oriPath is missing or empty. Otherwise it only gathers
     * options; every reply comes from executeScaleVideo.
     */
    @JSMethod(uiThread = false)
    public void compressAction(JSONObject options, final JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity && options != null) {
            if(options.containsKey("oriPath") && !TextUtils.isEmpty(options.getString("oriPath"))) {
                final String oriPath = options.getString("oriPath");
                // oriPath is kept as text so it can be echoed back in replies, and is also parsed
                // into a Uri for MediaMetadataRetriever and the processor.
                Uri selectedVideoUri = Uri.parse(options.getString("oriPath"));
                if(selectedVideoUri != null) {
                    Integer mOutWidth = null;// 输出视频宽度，为空时按比例计算
                    // A value of zero or less, or null, is treated the same as absent, leaving the field
                    // null so the automatic calculation applies.
                    if(options.containsKey("outWidth") && options.getIntValue("outWidth") > 0){
                        mOutWidth = options.getInteger("outWidth");
                    }
                    Integer mOutHeight = null;// 输出视频高度，为空时按比例计算
                    if(options.containsKey("outHeight") && options.getIntValue("outHeight") > 0){
                        mOutHeight = options.getInteger("outHeight");
                    }
                    Integer mBitrate = null;// 输出视频比特率，为空时按比例计算
                    if(options.containsKey("outBitrate") && options.getIntValue("outBitrate") > 0){
                        mBitrate = options.getInteger("outBitrate");
                    }
                    Integer mFrameRate = null;// 输出视频帧率，为空时不设置
                    if(options.containsKey("outFrameRate") && options.getIntValue("outFrameRate") > 0){
                        mFrameRate = options.getInteger("outFrameRate");
                    }
                    String outPath = null;// 输出视频路径，默认为缓存目录
                    if(options.containsKey("outPath") && !TextUtils.isEmpty(options.getString("outPath"))) {
                        outPath = options.getString("outPath");
                    }


                    // Left null when absent, and null later counts as false, so no frame is taken
                    // unless the caller passes true.
                    Boolean isNeedFramePic = null;// 是否需要取帧
                    if(options.containsKey("isNeedFramePic") && options.getBoolean("isNeedFramePic") != null) {
                        isNeedFramePic = options.getBoolean("isNeedFramePic");
                    }

                    // Returns quickly, because the compression runs on a thread started inside, so
                    // the JS call ends before any reply arrives.
                    executeScaleVideo(
                            callback,
                            oriPath,
                            selectedVideoUri,
                            mOutWidth,
                            mOutHeight,
                            mBitrate,
                            mFrameRate,
                            outPath,
                            isNeedFramePic
                    );
                }
            }
        }
    }

    /**
     * Answers once with the width, height and bitrate read from the container metadata. A missing
     * metadata entry makes Integer.parseInt throw, and the catch then answers code "1" with the
     * exception message. No callback is made when the context or oriPath checks at the top fail.
     */
    @JSMethod(uiThread = false)
    public void getVideoInfo(JSONObject options, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity && options != null) {
            if(options.containsKey("oriPath") && !TextUtils.isEmpty(options.getString("oriPath"))){
                String oriPath = options.getString("oriPath");
                Uri uri = Uri.parse(options.getString("oriPath"));
                if(uri != null){
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        // Uses only the context-and-Uri form; unlike the compression path there is
                        // no fallback to the string form.
                        mmr.setDataSource(mWXSDKInstance.getContext(), uri);

                        //视频的宽度
                        int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        //视频的高度
                        int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        //视频的比特率
                        int videoBitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        mmr.release();


                        if(callback != null){
                            JSONObject data = new JSONObject();
                            data.put("code","0");
                            data.put("msg","success");
                            data.put("oriPath",oriPath);
                            data.put("width",videoWidth);
                            data.put("height",videoHeight);
                            data.put("bitrate",videoBitrate);
                            // invoke is a one-shot Weex reply, unlike invokeAndKeepAlive, so this
                            // method answers exactly once on each path.
                            callback.invoke(data);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"error:"+e.getMessage());
                        if(callback != null){
                            JSONObject data = new JSONObject();
                            data.put("code","1");
                            data.put("msg",e.getMessage());
                            data.put("oriPath",oriPath);
                            callback.invoke(data);

                        }
                    }
                }else{
                    if(callback != null){
                        JSONObject data = new JSONObject();
                        data.put("code","1");
                        data.put("msg","路径错误");
                        data.put("oriPath",oriPath);
                        callback.invoke(data);

                    }
                }

            }
        }
    }

    /**
     * Saves the representative frame that getFrameAtTime() picks into the pictures folder of the
     * app's external files directory, then replies with the image path. An empty path means
     * bitmap2File hit an IOException. A null frame instead throws inside bitmap2File and is
     * reported by the catch with the exception message.
     */
    @JSMethod(uiThread = false)
    public void getVideoFrame(JSONObject options, JSCallback callback) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity && options != null) {
            if(options.containsKey("oriPath") && !TextUtils.isEmpty(options.getString("oriPath"))){
                String oriPath = options.getString("oriPath");
                Uri uri = Uri.parse(options.getString("oriPath"));
                if(uri != null){

                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(mWXSDKInstance.getContext(), uri);

                        // 将Bitmap存储到应用的私有目录下
                        String imagePath = bitmap2File(mmr.getFrameAtTime(), mWXSDKInstance.getContext());
                        mmr.release();

                        // TextUtils.isEmpty treats null as empty, so the null that bitmap2File
                        // returns on an IOException takes the failure branch.
                        if(!TextUtils.isEmpty(imagePath)){
                            if(callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("code","0");
                                data.put("msg","success");
                                data.put("oriPath",oriPath);
                                data.put("framePicPath",imagePath);
                                callback.invoke(data);
                            }
                        }else{
                            if(callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("code","1");
                                data.put("msg","存储图片失败 IOException");
                                data.put("oriPath",oriPath);
                                data.put("framePicPath","");
                                callback.invoke(data);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"error:"+e.getMessage());
                        if(callback != null){
                            JSONObject data = new JSONObject();
                            data.put("code","1");
                            data.put("msg",e.getMessage());
                            data.put("oriPath",oriPath);
                            data.put("framePicPath","");
                            callback.invoke(data);
                        }
                    }

                }else{
                    if(callback != null){
                        JSONObject data = new JSONObject();
                        data.put("code","1");
                        data.put("msg","路径错误");
                        data.put("oriPath",oriPath);
                        data.put("framePicPath","");
                        callback.invoke(data);
                    }
                }

            }
        }
    }

    // 视频取帧功能，返回的是图片路径
    private String getFramePic(String videoPath){
        // Does the same capture as getVideoFrame, but returns the JPEG path, or null on any
        // failure, instead of replying. It is used on the absolute path of a freshly compressed
        // file.
        Uri uri = Uri.parse(videoPath);
        if(uri != null){
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(mWXSDKInstance.getContext(), uri);
                } catch (Exception e) {
                    // The string form of setDataSource accepts a bare filesystem path such as the
                    // absolute outputPath, which covers the case where the context-and-Uri form
                    // throws.
                    mmr.setDataSource(uri.toString());
                }

                // 将Bitmap存储到应用的私有目录下
                String imagePath = bitmap2File(mmr.getFrameAtTime(), mWXSDKInstance.getContext());
                mmr.release();

                return imagePath;

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"error:"+e.getMessage());
            }
        }

        return null;
    }

    // 将Bitmap存储到应用的私有目录下
    public String bitmap2File(Bitmap bitmap,Context context){
        // 获取私有目录路径
        String picName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        // The name is the current time to the second, so two frames saved within the same second
        // share one file name.
        File mPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picName+".jpg");

        // Deleting first means a same-second name clash replaces the older image rather than
        // failing.
        if (mPath.exists()) {mPath.delete();}

        // Writes at JPEG quality 100; try-with-resources closes the stream whether or not writing
        // throws, and an IOException returns null.
        try (FileOutputStream out = new FileOutputStream(mPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);
            out.flush();

        } catch (IOException e) {
            Log.e(TAG,"error:"+e.getMessage());
            return null;
        }

        String absolutePath = mPath.getAbsolutePath();
        Log.d(TAG, "图片保存成功，路径：" + absolutePath);

        return absolutePath;
    }

    // 执行压缩过程
    private synchronized void executeScaleVideo(
            final JSCallback callback,
            final String oriPath,
            final Uri selectedVideoUri,
            final Integer mOutWidth,// 输出视频宽度，为空时按比例计算
            final Integer mOutHeight,// 输出视频高度，为空时按比例计算
            final Integer mBitrate,// 输出视频比特率，为空时按比例计算
            final Integer mFrameRate,// 输出视频帧率，为空时不设置
            final String outPath,// 输出视频路径，默认为缓存目录
            final Boolean isNeedFramePic// 是否需要取帧
    ) {
        // synchronized holds the module's lock only while the output path is chosen and created.
        // The compression runs on the thread started below after the lock is released, so several
        // compressions can run at once. If filePath stays null, the final branch replies code "1"
        // instead of starting a thread.
        String filePath = null;
        try {
            // Without outPath the file goes in the cache movie folder and is named from the
            // source's base name plus "scale_video". For example, .../DCIM/a.mp4 gives
            // ascale_video.mp4, then ascale_video1.mp4 and ascale_video2.mp4 when those already
            // exist.
            if(TextUtils.isEmpty(outPath)) {
                File movie = getTempMovieDir();
                String fileName = "";
                if(!TextUtils.isEmpty(oriPath)) {
                    // The base name is the text after the last "/", up to its last "." if it has one.
                    fileName = oriPath.substring(oriPath.lastIndexOf("/") + 1);
                    if (fileName.contains(".")) {fileName = fileName.substring(0, fileName.lastIndexOf("."));}
                }
                fileName += "scale_video";

                File videoFile = new File(movie, fileName + ".mp4");
                int i = 0;
                while (videoFile.exists()) {
                    i++;
                    videoFile = new File(movie, fileName + i + ".mp4");
                }
                // The file is created now, so a call made before this compression writes it picks
                // the next name.
                videoFile.createNewFile();
                filePath = videoFile.getAbsolutePath();
            }else {
                // A caller-given path is used as is: any existing file there is deleted first, and
                // its parent folder is not created here.
                File videoFile = new File(outPath);
                if (videoFile.exists()) {videoFile.delete();}
                filePath = outPath;
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,"error:"+e.getMessage());
            if(callback != null){
                JSONObject data = new JSONObject();
                data.put("code","1");
                data.put("msg",e.getMessage());
                data.put("oriPath",oriPath);
                data.put("path","");
                callback.invoke(data);
            }
        }

        if(!TextUtils.isEmpty(filePath)){
            final String outputPath = filePath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // success stays true only if everything below returns without throwing. Any
                    // exception in metadata reading, size calculation or processing sends one
                    // failure reply and skips the success reply.
                    boolean success = true;
                    try {
                        int outWidth;
                        int outHeight;
                        int outBitrate;

                        // 视频宽高大小处理方式
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            // If the context form throws, the plain string form is tried, as in
                            // getFramePic.
                            mmr.setDataSource(mWXSDKInstance.getContext(), selectedVideoUri);
                        } catch (Exception e) {
                            mmr.setDataSource(selectedVideoUri.toString());
                        }
                        //视频的宽度
                        int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        //视频的高度
                        int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        //视频的比特率
                        int videoBitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                        mmr.release();

                        // 判断出哪面长半部分，哪边短半部分，用于求比例
                        int minVideoLength = 0;
                        // minVideoLength takes the shorter side: the width when
                        // the height is larger, otherwise the height. For 1920x1080 it is 1080,
                        // and for 1080x1920 it is also 1080, so portrait and landscape get the
                        // same scale.
                        if(videoHeight - videoWidth > 0){
                            minVideoLength = videoWidth;
                        }else{
                            minVideoLength = videoHeight;
                        }
                        // beilv is the divisor for both sides. A short side of 720 or more is
                        // scaled toward 720: taking div as the quotient to two decimals, 1080
                        // gives 1.5, so 1920x1080 becomes 1280x720. A short side under 720 gets 2,
                        // so 640x360 becomes 320x180.
                        double beilv;
                        if(minVideoLength >= 720) {
                            beilv  = AudioUtil.div(minVideoLength,720.0,2);// 出来的结果是长半部分需要·缩小·的倍率
                        }else{
                            beilv = 2;
                        }
                        if (beilv < 1){beilv = 1;}// 最小不能小于1，如果小于1，则宽高可能拉伸

                        // bitRateBeilv works the same way against 1,600,000 bit/s. A source at
                        // 8,000,000 gives 5 and an output of 1,600,000, while any lower bitrate is
                        // halved, so 1,000,000 becomes 500,000.
                        double bitRateBeilv = 1;
                        if(videoBitrate >= 1600000) {
                            bitRateBeilv  = AudioUtil.div(videoBitrate,1600000.0,2);// 出来的结果是比特率需要·缩小·的倍率
                        }else{
                            bitRateBeilv = 2;
                        }
                        if (bitRateBeilv < 1){bitRateBeilv = 1;}// 最小不能小于1

                        // Width, height and bitrate are chosen separately, so a caller value
                        // replaces only its own field. For example, outWidth 1000 on a 1920x1080
                        // source gives 1000x720 and changes the aspect ratio.
                        if(mOutWidth != null && mOutWidth > 0){
                            outWidth = mOutWidth;
                        }else{
                            // The int cast truncates, so 1000 / 1.5 = 666.67 becomes 666.
                            outWidth = (int) (videoWidth / beilv);
                        }
                        if(mOutHeight != null && mOutHeight > 0){
                            outHeight = mOutHeight;
                        }else{
                            outHeight = (int) (videoHeight / beilv);
                        }
                        if(mBitrate != null && mBitrate > 0){
                            outBitrate = mBitrate;
                        }else{
                            outBitrate = (int) (videoBitrate / bitRateBeilv);
                        }

                        Log.e(TAG,"原视频信息      width:" + videoWidth + "      height:" + videoHeight + "      bitrate:" + videoBitrate);
                        Log.e(TAG,"压缩率信息      beilv:" + beilv + "      bitRateBeilv:" + bitRateBeilv);
                        Log.e(TAG,"压缩后信息      width:" + outWidth + "      height:" + outHeight + "      bitrate:" + outBitrate);

                        // 压缩视频处理方式
                        VideoProcessor.Processor processor = VideoProcessor.processor(mWXSDKInstance.getContext())
                                .input(selectedVideoUri)
                                .output(outputPath)
                                .outWidth(outWidth)// 压缩后视频宽
                                .outHeight(outHeight)// 压缩后视频高
                                .bitrate(outBitrate)// 压缩后视频比特率
                                .progressListener(new VideoProgressListener() {
                                    @Override
                                    public void onProgress(final float v){
                                        Log.e(TAG,"压缩进度：" + v);
                                        if(callback != null) {
                                            JSONObject data = new JSONObject();
                                            data.put("oriPath",oriPath);
                                            data.put("progress",v);
                                            callback.invokeAndKeepAlive(data);
                                        }
                                    }
                                });
                        // 设置视频的帧数
                        if(mFrameRate != null && mFrameRate > 0) {
                            processor.frameRate(mFrameRate);
                        }
                        // 压缩动作
                        processor.process();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"error:"+e.getMessage());
                        success = false;
                        if(callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("code","1");
                            data.put("msg",e.getMessage());
                            data.put("oriPath",oriPath);
                            data.put("path","");
                            callback.invoke(data);
                        }
                    }

                    if (success)  {
                        Log.e(TAG, "压缩成功:" + outputPath);
                        // The frame is taken from the compressed output, not the source. If that
                        // capture fails, getFramePic returns null, so framePicPath is null while
                        // code is still "0".
                        if(isNeedFramePic != null && isNeedFramePic) {
                            String imgPath = getFramePic(outputPath);
                            if(callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("code","0");
                                data.put("msg","success");
                                data.put("oriPath",oriPath);
                                data.put("path",outputPath);
                                data.put("framePicPath",imgPath);
                                callback.invoke(data);
                            }
                        }else{
                            if(callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("code","0");
                                data.put("msg","success");
                                data.put("oriPath",oriPath);
                                data.put("path",outputPath);
                                callback.invoke(data);
                            }
                        }
                    }
                }
            }).start();
        }else{
            // Reached when no output path was chosen, including after the path-choosing catch
            // above.
            if(callback != null) {
                JSONObject data = new JSONObject();
                data.put("code","1");
                data.put("msg","outPath有误");
                data.put("oriPath",oriPath);
                data.put("path","");
                callback.invoke(data);
            }
        }
    }

    private File getTempMovieDir() {
        // The folder sits under the Weex cache directory.
        File file = new File(WXEnvironment.getCacheDir(), "movie");
        // The result of mkdirs is not checked. An existing folder is fine, and if creation fails,
        // createNewFile in executeScaleVideo throws and the caller gets a failure reply.
        file.mkdirs();
        return file;
    }

    /**
     * Posts a short toast to the UI thread, because Toast needs a Looper thread. It casts the
     * context to Activity, so it relies on the same Activity context that the public methods check
     * for.
     */
    private void postError() {
        ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mWXSDKInstance.getContext(), "process error!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
