/*
 * A lazily created singleton that wraps the shared ImageLoader with one options set using
 * default_thumbnail for loading, empty and failed images, and clears the view before each load.
 * The display methods differ in whether they use these options and whether they attach a listener
 * carrying a dialog id; loadImageSync loads on the calling thread.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalvoto.honorstudy.huawei.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片管理器
 * 
 */
public class ImageMgr {
	private DisplayImageOptions options; 
	private static ImageMgr mImageMgr;
	private void Init(){
		options = new DisplayImageOptions.Builder()  
         .showImageOnLoading(R.drawable.default_thumbnail) 
         .showImageForEmptyUri(R.drawable.default_thumbnail) 
         .showImageOnFail(R.drawable.default_thumbnail) 
         .resetViewBeforeLoading(true)   
         .cacheInMemory(true) 
         .cacheOnDisk(true)  
         .bitmapConfig(Bitmap.Config.RGB_565) 
         .build();  
	}
	/**
	 * Synchronized, so concurrent first calls create and initialize only one instance.
	 */
	public synchronized static ImageMgr getInstance(){
		if (mImageMgr == null) {
			mImageMgr = new ImageMgr();
			mImageMgr.Init();
		}
		return mImageMgr;
	}
	/**
	 * 显示图片到视图上
	 * @param imageUrl
	 * @param imageView
	 */
	public void displayImage(String imageUrl,ImageView imageView, int dialogId){
		
		// The listener carries the caller's dialog id for this single load.
		SimpleImageLoadingListener curListener = new SimpleImageLoadingListener();
		curListener.nDialogId = dialogId;
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, curListener);
	}
/**
 * 显示图片到视图上
 * @param imageUrl
 * @param imageView
 */
	public void displayImage(String imageUrl,ImageView imageView){
		// Uses the loader's default options, not the placeholder options above.
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
	}
	
	public void displayMyImage(String imageUrl,ImageView imageView){
		ImageLoader.getInstance().displayImage(imageUrl, imageView,options);
		
	}
	
	/**
	 * 同步加载图片
	 * 
	 * @param uri
	 * @param dialogId
	 * @return
	 */
	public Bitmap loadImageSync (String uri, int dialogId) {
		
		SimpleImageLoadingListener curListener = new SimpleImageLoadingListener();
		curListener.nDialogId = dialogId;
		// Blocks the calling thread until the image is loaded and decoded.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, options); 
		return bitmap;
	}
}
