/*
 * Loads drawable resources as Bitmaps and caches them by resource id, so each one is decoded once.
 * getBitmap decodes an image on first request and returns the cached instance after that;
 * DrawViewManager fetches its images this way. Destroy recycles every cached bitmap and empties
 * the map, so bitmaps handed out earlier must not be drawn afterwards.
 */
package selvitia.android.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 画像データを取得するクラス
 * 毎フレームごとにBitmapを作成しないように一度作ったBitmapデータを保持しておく
 *
 */
public final class GetResourceClass{
	private Context mContext;
	
	private HashMap<Integer, Bitmap> bitmapMap;
	
	GetResourceClass(Context context){
		this.mContext = context;
		this.bitmapMap = new HashMap<Integer, Bitmap>();
	}
	
	public final Bitmap getBitmap(int name){
		Bitmap image;
		// A null from createBitmap is also stored, but it still reads as missing, so a failing id
		// is decoded again on the next call.
		if(bitmapMap.get(name) == null){
			image = createBitmap(name);
			bitmapMap.put(name, image);
		}else{
			image = bitmapMap.get(name);
		}
		return image;
	}
	
	public final void Destroy(){
		Iterator<Integer> it = bitmapMap.keySet().iterator();
		while(it.hasNext()){
			Integer name = it.next();
			Bitmap b = bitmapMap.get(name);
			if(b != null) b.recycle();
		}
		bitmapMap.clear();
	}
	
	private final Bitmap createBitmap(int name){
		Bitmap image = null;
		try{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = true;
			// This first pass reads only the image's width and height, without allocating pixels.
			opt.inJustDecodeBounds = true;
			opt.inPurgeable = true;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeResource(mContext.getResources(), name, opt);
			int maxSize = 1024*1024;
			if((opt.outWidth * opt.outHeight) > maxSize){
				opt.inSampleSize = 1;
			}else{
				opt.inSampleSize = 1;
			}
			opt.inJustDecodeBounds = false;
			image = BitmapFactory.decodeResource(mContext.getResources(), name, opt);
		}catch(OutOfMemoryError e){
			Log.e("BITMAP:", "out of memory is getResourceClass" + e.getMessage());
			// After running out of memory, decodes again with fresh options at half width and
			// height, which is a quarter of the pixels.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 2;
			opt.inJustDecodeBounds = false;
			image = BitmapFactory.decodeResource(mContext.getResources(), name, opt);
		}catch(Exception e){
			// Any other failure leaves image null.
			Log.e("BITMAP:", "bitmap is break.");
		}
		// Marking the image high density matches the canvas density set when drawing. A failed
		// decode returns null.
		if(image != null) image.setDensity(DisplayMetrics.DENSITY_HIGH);
		return image;
	}
}
