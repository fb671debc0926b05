/*
 * Holds one map tile's position and bitmap, and load fills the bitmap from three sources in turn:
 * an offline package through TileCache, a JPEG file under the cache root, then an HTTP download of
 * url. After a download, saveToCache writes the bitmap to that same file so a later load finds it
 * there. state becomes 2 while loading, 1 once a bitmap is obtained and 4 after a failed download,
 * and retryCount counts failures since the last success.
 */
package com.sollemex.mapapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MapTile {
    public int offsetX = 0;
    public int offsetY = 0;
    public TileLayer layer = null;
    public Bitmap bitmap = null;
    public int drawX = 0;
    public int drawY = 0;
    public int subX = 0;
    public int subY = 0;
    public int tileX = 0;
    public int tileY = 0;
    public int maxRetries = 3;
    public int retryCount = 0;
    public String url = "";
    public boolean visible = true;
    public int state = 0;
    private TileCache cache = new TileCache();
    
    private void saveToCache(InputStream inputStream) throws IOException {
    	File dir = new File(MapsConstants.CacheMapsRoot);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		// This name must match the one built in load: root, map type, level, tileX, tileY, subX,
		// subY joined by underscores, e.g. level 3, tile 10,20, sub 1,0 gives type_3_10_20_1_0.
		String filename = MapsConstants.CacheMapsRoot + layer.getMapType() + "_" + layer.MapsLevel + "_" + tileX + "_" + tileY + "_" + subX + "_" + subY;
		File file = new File(filename);
		// An existing file is left untouched, so only the first successful download of a tile is
		// written.
		if(!file.exists()) {
			FileOutputStream fos = new FileOutputStream(file);
			if(fos != null) {
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				} finally {
					fos.close();
				}
			}
		}
	}
    
    private void download() {
    	InputStream inputStream = null;
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        
        try {
        	httpGet = new HttpGet(url);
            httpClient = new DefaultHttpClient();
            HttpResponse hp = httpClient.execute(httpGet);
            
            HttpEntity entity = hp.getEntity();
            inputStream = entity.getContent();
            // saveToCache encodes this decoded bitmap. If decoding returns null, compress throws,
            // the catch runs, and the tile ends with state 4.
            bitmap = BitmapFactory.decodeStream(inputStream);
            saveToCache(inputStream);
            state = 1;
            retryCount = 0;
        } catch(Exception e) {
        	state = 4;
        	retryCount++;
        } finally {
        	if(inputStream != null) {
        		try {
					inputStream.close();
				} catch(IOException e) {
				}
        	}
        }
    }
    
    public void load() {
    	// Offline map package first, then the cached tile file, otherwise download
    	bitmap = null;
    	state = 2;
    	String mapType = layer.getMapType();
    	int mapIndex = layer.MapsLevel;
    	int offset = 999;
    	
    	String folder = MapsConstants.Directorys[mapIndex];
    	if(cache.open(mapType, folder)) {
    		// The sub indices are folded into one key: subX 2 and subY 5 give 2*1000+5 = 2005.
    		bitmap = cache.getTile(tileX, tileY, subX * (offset+1) + subY);
    	}
    	
    	if(bitmap == null) {
    		String filename = MapsConstants.CacheMapsRoot + 
    				layer.getMapType() + "_" + layer.MapsLevel + "_" + tileX + "_" + tileY + "_" + subX + "_" +subY;
    		File file = new File(filename);
    		// A cached file that does not decode (e.g. left empty by a failed download) is
    		// deleted and the tile downloaded again.
    		if(file.exists() && (bitmap = BitmapFactory.decodeFile(filename)) != null) {
    			state = 1;
    			retryCount = 0;
    		} else {
    			file.delete();
    			download();
    		}
    	} else {
    		state = 1;
    	}
    }
    
    /**
     * After this, layer and cache are null, so load must not be called on this tile again.
     */
    public void release() {
    	url = null;
    	bitmap = null;
    	layer = null;
    	if(cache != null) {
    		cache.release();
    		cache = null;
    	}
    }
}
