/*
 * Fetches images over HTTP and caches them as files in a directory on external storage, named by
 * the last path segment of the image URL. getBitmap serves a cached file when one exists.
 * Otherwise it downloads the bytes, decodes them and calls saveBitmapToSd, which opens a second
 * connection to the same URL and writes the cache file in the way the mode argument selects.
 * openInputStream hands back a raw response stream. Failures are logged and reported through the
 * AdListener's onError with an AdError code; one shared instance comes from getInstance, and every
 * request overwrites its url field.
 */
package com.dorlavo.momark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dorlavo.momark.ad.AdListener;
import com.dorlavo.momark.ad.error.AdError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class BitmapDownloader {
    private URL url;
    private InputStream stream;
    private static BitmapDownloader instance;
    /**
     * Double-checked lazy creation: the synchronized block is entered only while instance is still
     * null, and the inner check stops two racing threads from both constructing one.
     */
    public static BitmapDownloader getInstance() {
        if (instance == null) {
            synchronized (BitmapDownloader.class) {
                if (instance == null) {
                    instance = new BitmapDownloader();
                }
            }
        }
        return instance;
    }
    /**
     * 通过图片链接获取图片文件名
     */
    private String getFileName(String url){
        // Takes the text after the last '/', so "a/b/c.png" gives "c.png"; different URLs that end
        // in the same name map to the same cache file.
        String[] strs=url.split("/");
        return strs[strs.length-1];
    }
    /**
     * The picture cache on the SD card (/sdcard/momark/cache/ on a device)
     */
    private String getCachePath(){
        return Environment.getExternalStorageDirectory()+"/momark/cache/";
    }
    /**
     * Acts only for a non-null bitmap. Mode 5 copies the response bytes of a fresh GET to path
     * into the cache file, and mode 6 writes bmp re-encoded as JPEG at quality 100. Mode 7 opens
     * no output, so nothing is written, and any other mode leaves an empty file. The connection is
     * opened whatever the mode.
     */
    private void saveBitmapToSd(Bitmap bmp,String path,final int mode,final AdListener msCallback) {
        if (bmp!=null) {
            InputStream is=null;
            BufferedInputStream bis= null;
            OutputStream output=null;
            HttpURLConnection conn= null;
            try {
                url=new URL(path);
                conn = (HttpURLConnection) url.openConnection(); 
                conn.setRequestMethod("GET"); 
                // A 5-second connect timeout, shorter than the 15 seconds that getBitmap and
                // openInputStream use.
                conn.setConnectTimeout(5000); 
                conn.connect();
                is=conn.getInputStream();
                bis=new BufferedInputStream(is);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (ProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
                // Only mode 5 reads the stream, so only there does a connection failure stop with
                // onError; the other modes go on to write the file.
                if(mode==5){
                    LogUtil.logException(" DownLoadBitmap.saveBmpToSd 40004:downloadbitmap iOException.",e1);
                    msCallback.onError(new AdError(40004));
                    return;
                }
            }
            // Nothing is cached unless external storage is mounted.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                String fileName=getFileName(path);
                File[] cached=new File(getCachePath()).listFiles();
                long cacheSize=0;
                // listFiles returns null while the directory does not exist yet, and the loop
                // condition treats that as an empty cache.
                for(int i=0;cached!=null&&i<cached.length;i++){
                    cacheSize+=cached[i].length();
                }
                // maxCacheSize is taken in megabytes: a value of 10 gives a limit of 10*1024*1024
                // = 10485760 bytes. Once the cache is over the limit, every cached file and the
                // directory are deleted, and the directory is recreated just below.
                if(cacheSize> MomarkConfig.maxCacheSize*1024*1024){//控制最大的缓存
                    for(int i=0;i<cached.length;i++){
                        cached[i].delete();
                    }
                    new File(getCachePath()).delete();
                }
                if(!new File(getCachePath()).exists()){
                    new File(getCachePath()).mkdirs();
                }
                // Uses the same file name that getBitmap looks up, so a later getBitmap for this
                // URL finds this file.
                File file=new File(getCachePath()+"/"+fileName);   
                try {
                	if(mode!=7){
                        file.createNewFile();
                        output=new FileOutputStream(file);
                	}
                	if(mode==5){
                	    byte[] b=new byte[1024];
                	    int len=0;
                	    while((len=bis.read(b))!=-1){
                	        output.write(b, 0, len);
                	        output.flush();
                	    }
                	}else if(mode==6){
                		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
                	}
                    if(output!=null){
                        output.close();
                    }
                }catch (FileNotFoundException e) {
                    LogUtil.logException(" DownLoadBitmap.saveBmpToSd 40009:save picture do not find file.",e);
                    msCallback.onError(new AdError(40009));
                }catch (IOException e) {
                    LogUtil.logException(" DownLoadBitmap.saveBmpToSd 40008:create picture cache dir error.",e);
                    msCallback.onError(new AdError(40008));
                }finally{
                	if(output!=null){
                		try {
							output.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                	if(bis!=null){
                		try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                	if(is!=null){
                		try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                	if(conn!=null){
                		conn.disconnect();
                	}
                }
            }
        }
    }
    /**
     *  从输入流中读取全部字节
     * @param is
     * @return
     * @throws IOException
     */
    private byte[] readBytes(InputStream is) throws IOException {
        // Reads to end of stream in 1 KB chunks; an empty stream yields a zero-length array rather
        // than null.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len=is.read(buffer)) != -1){
            outputStream.write(buffer, 0, len);
            outputStream.flush();
        }
        byte[] data = outputStream.toByteArray();
        if (outputStream != null) {
            outputStream.close();
        }
        return data;
    }
    /**
     * A cache hit is decoded from the file with no network access. On a miss the image is
     * downloaded and decoded, and saveBitmapToSd then caches it according to mode. Failures to
     * open or connect are thrown as IOException instead of being passed to msCallback.
     */
    public Bitmap getBitmap(String imageUrlPath,int mode,final AdListener msCallback) throws IOException {
    	HttpURLConnection conn=null;
    	String fileName=getFileName(imageUrlPath);
    	String cacheFile=getCachePath()+fileName;
		Bitmap bmp=null;
		if(new File(cacheFile).exists()){
			bmp=BitmapFactory.decodeFile(cacheFile);
		}else{  
	    	url=new URL(imageUrlPath);
	    	conn=(HttpURLConnection)url.openConnection(); 
            conn.setRequestMethod("GET"); 
        	conn.setConnectTimeout(15000); 
            conn.connect();  
    		if (conn==null) {
    			LogUtil.logMessage(" DownLoadBitmap.getBitmap 40015:conn image is null,can not get InputStream");
    			msCallback.onError(new AdError(40015));
    			return bmp;
    		}else{
    			InputStream in=conn.getInputStream();
    			byte[] data=readBytes(in);//将图片转换为字节数组形式等待写到SD卡中
    			in.close();
    			if(data==null){
    				LogUtil.logMessage(" DownLoadBitmap.getBitmap 40023:getBytes return null");
    				msCallback.onError(new AdError(40023));
    				return bmp;
    			}
            	// decodeByteArray returns null for bytes that are not an image; saveBitmapToSd
            	// then does nothing, and null is returned.
            	bmp=BitmapFactory.decodeByteArray(data, 0, data.length);
            	saveBitmapToSd(bmp, imageUrlPath,mode,msCallback);
    		} 
        }
		if(stream!=null){
			stream.close();
		}
		if(conn!=null){
			conn.disconnect();
		}
        return bmp; 
    }
    /**
     * Returns the open response stream and leaves closing it to the caller; on a malformed URL or
     * an I/O error it reports through msCallback and returns null.
     */
    public InputStream openInputStream(String url,final AdListener msCallback){
        try { 
        	this.url=new URL(url); 
            HttpURLConnection conn=(HttpURLConnection)this.url.openConnection(); 
            conn.setRequestMethod("GET"); 
            conn.setConnectTimeout(15000); 
            conn.connect();
            return conn.getInputStream(); 
        } catch (MalformedURLException e) { 
            LogUtil.logException(" DownLoadBitmap.getInputStream 40006:downloadbitmap malformedURLException.", e);
            msCallback.onError(new AdError(40006));
        } catch (IOException e) { 
            LogUtil.logException(" DownLoadBitmap.getInputStream 40004:downloadbitmap iOException.", e);
            msCallback.onError(new AdError(40004));
        } 
        return null; 
    }
}
