/*
 * Shrinks a photo on disk: compressPic decodes the source file, scales it through zoomBitmap,
 * writes the result as JPEG to the output file and deletes the source on success, returning
 * whichever file holds the usable image.
 */
package com.melnetor.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 图片压缩
 *
 */
public class PictureCompressHelper {
	
	/**
	 * 图片压缩
	 * @param picFile 源图片
	 * @param outFile 压缩后图片
	 * @param zoomRate 压缩比率
	 * @param quality JPEG质量
	 * @return File
	 */
	public static File compressPic(File picFile, File outFile, float zoomRate,int quality) {
		FileOutputStream fos = null;		
		try {						
			FileInputStream fis = new FileInputStream(picFile);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);			
			fis.close();
			// A zoomRate of 0.5 turns a 1000x800 image into 500x400; if decoding failed, bitmap is
			// null and the exception path returns picFile.
			bitmap=zoomBitmap(bitmap,zoomRate);
			fos = new FileOutputStream(outFile);
				// The original is removed only after a successful encode; if compress reports
				// failure, the source file is returned.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos))
					picFile.delete();
				else
					return picFile;
		} catch (Exception e) {
			e.printStackTrace();
			return picFile;
		}finally{
			try{
				fos.flush();
				fos.close();
			}
			catch(Exception e2){				
			}
		}
		return outFile;
	}
	
	/**
	 * 图片按比例缩放
	 * @param bitmap
	 * @param zoomSize
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float zoomSize){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();   
        matrix.postScale(zoomSize, zoomSize);
        // 得到新的图片   
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
}
