/*
 * Encodes a bitmap as JPEG at quality 100, the highest, and returns the whole result as one byte
 * array in memory.
 */
package com.sollemex.rtscanner.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 上传文件工具
 */
public class UploadFileUtil {

    // 图片压缩为 JPEG 字节，作为附件 ({id}.jpg) 上传
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
