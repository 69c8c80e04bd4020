/*
 * Downloads message media into an app-specific folder and names each file by message id plus the
 * media type's name. A static map from message id to target path records downloads started in this
 * process, so repeated calls for the same message start only one transfer. An entry is dropped
 * only when its download fails, which lets a later call retry. getPath derives the same path the
 * download writes to, so callers can locate a file without the map.
 */
package com.solbetia.xcfd.im.util;

import android.util.LongSparseArray;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.callback.DownloadListener;
import com.solbetia.xcfd.im.base.EnumMediaType;
import com.solbetia.xcfd.im.base.MessageType;
import com.solbetia.xcfd.im.model.MsgModel;
import com.solbetia.xcfd.util.DownloadUtil;
import com.solbetia.xcfd.util.Logger;

import java.io.File;

public class ImDownLoadUtil {

    private static String TAG = "ImDownLoadUtil";
    /**
     * Resolved once, when the class loads, from the application context's external files
     * directory.
     */
    private static String parentPath = SolbeTiaApplication.getContext().getExternalFilesDir(null) + File.separator + "tohold";
    private static LongSparseArray<String> downLoads = new LongSparseArray<>();


    public static void downLoad(final MsgModel msgModel) {
        if (msgModel == null) {
            return;
        }
        MessageType type = msgModel.getMsgType();
        if (type == null) {
            return;
        }
        EnumMediaType mediaType = msgModel.getMediaType();
        if (mediaType == null) {
            return;
        }
        // Skips the message if a download for this id is already recorded, whether it is still
        // running or has finished.
        if (downLoads.get(msgModel.id) != null) {
            return;
        }


        // For id 12 and a media type whose getName returns "mp4", the file name is "12.mp4".
        final String fileName = String.format("%s.%s", msgModel.id, mediaType.getName());
        // Recorded before the request starts, so a second call arriving in the meantime is
        // rejected by the check above.
        downLoads.put(msgModel.id,getPath(fileName));
        String url = msgModel.getUrl();

        DownloadUtil.getInstance().download(url, parentPath, fileName, new DownloadListener() {
            @Override
            public void onLoading(long progress, long total) {
                //下载状态
            }

            @Override
            public void onFail() {
                //下载失败
                Logger.logDebug(TAG,"onLoading: 下载失败");
                downLoads.remove(msgModel.id);

            }
        });
    }

    public static String getPath(String fileName) {
        return String.format("%s/%s", parentPath, fileName);
    }
    /**
     * Gives the same result as getPath(fileName) with the name built as in downLoad, so it points
     * to where downLoad saved the file.
     */
    public static String getPath(long id,EnumMediaType mediaType) {
       return  String.format("%s/%s", parentPath, getFileName(id, mediaType));
    }
    private static String getFileName(long id,EnumMediaType mediaType){
        return String.format("%s.%s", id, mediaType.getName());
    }

    public static String getParentPath() {
        return parentPath;
    }

    /**
     * 删除文件
     */
    public static void deleteOnExit(String path){
        // File.deleteOnExit only schedules removal for when the JVM exits normally, so the file
        // stays in place until then; a path that does not exist is ignored.
        File file=new File(path);
        if(file.exists()){
            file.deleteOnExit();
        }
    }
}
