/*
 * Stand-in for the gifview library's view (com.ant.liao.GifView), which can't be had here:
 * it decodes a GIF resource and shows its picture at the size it is given.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    /** How the picture is shown while the GIF is decoded. */
    public enum GifImageType {
        COVER
    }

    private Bitmap image;

    private int showWidth = -1;

    private int showHeight = -1;

    private GifImageType imageType = GifImageType.COVER;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the resource once with BitmapFactory and draws that still picture, so nothing
     * animates, unlike the gifview library, which plays the GIF's frames.
     */
    public void setGifImage(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            image = null;
        }
        requestLayout();
        invalidate();
    }

    public void setShowDimension(int width, int height) {
        showWidth = width;
        showHeight = height;
        requestLayout();
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = showWidth > 0 ? showWidth : image != null ? image.getWidth() : 0;
        int height = showHeight > 0 ? showHeight : image != null ? image.getHeight() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null && imageType == GifImageType.COVER) {
            canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
