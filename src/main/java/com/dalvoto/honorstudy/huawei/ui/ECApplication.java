/*
 * Initializes process-wide services when the app starts. It creates the SD directory and resource
 * path, sets up the DBHelper database and the image loader, detects two Huawei system activities,
 * registers with WeChat when configured, and resets the stored "is home" flag. The instance and
 * context are stored first, so the static accessors work during the later steps. It also holds
 * static image-option and flag state and a push-data list guarded by synchronized methods. The
 * options map is created only inside find_HW, so option recording starts after onCreate has
 * reached that call.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import com.dalvoto.honorstudy.huawei.api.FileHelper;
import com.dalvoto.honorstudy.huawei.bean.Push_Data;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.util.OkHttpImageDownloader;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ShareUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ECApplication extends Application
{

    private static ECApplication mInstance = null;
    /**
     * Null until find_HW creates it; until then the getCacheOptions methods record nothing.
     */
    private static ArrayMap<Integer, DisplayImageOptions> mapOptions;
    /**
     * Every method that touches this list is synchronized on this object.
     */
    private List<Push_Data>pushList=new ArrayList<Push_Data>();
    public static boolean is_hw=false;
    public static boolean is_hw_feed=false;        
    public static Context mContext=null;


    /**
     * Returns the object registered by onCreate. If called before that has happened, it builds and
     * stores a plain new object instead.
     */
    public static synchronized ECApplication instance()
    {
        if (mInstance == null)
        {
            mInstance = new ECApplication();
        }
        return getmInstance();
    }

    public void onCreate()
    {
        super.onCreate();

        setmInstance(this);
        setmContext(this);
        
      
        // A failure to create the directory is only logged; startup continues.
        try {
			FileUtils.createSDDir();
		} catch (IOException e) {
			e.printStackTrace();
		}
        FileHelper.getResourcePath();
        // Uses the application context, so the database helper does not hold on to a shorter-lived
        // context.
        DBHelper.getInstance().Init(this.getApplicationContext());
        initImageLoader(this.getApplicationContext());
        find_HW();
        if (Config.isWX(this)) {
            ShareUtils.regToWx(this);
        }
        // A new process has not been in the main screen yet, however the last one ended.
        PreferencesDB.getInstance().setAppIsHome(false);
    }
    
   
    
    /**
     * Each flag is true when at least one installed activity resolves the matching intent action,
     * and false when the query returns an empty list.
     */
    public void find_HW()
    {
    	PackageManager packageManager=getApplicationContext().getPackageManager();
		Intent intent = new Intent("com.huawei.hwid.ACTION_MAIN_SETTINGS");  
	    List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,  
	            PackageManager.GET_INTENT_FILTERS);  
	    if(resolveInfo.size()== 0)
	    {
	    	setIs_hw(false);
	    }
	    else
	    	setIs_hw(true);
	    
	    Intent i_feedBack = new Intent("com.huawei.phoneservice.FEEDBACK");  
	    List<ResolveInfo> list_HwFeedBack = packageManager.queryIntentActivities(i_feedBack,  
	            PackageManager.GET_INTENT_FILTERS);  
	    if(list_HwFeedBack.size()== 0)
	    {
	    	setIs_hw_feed(false);
	    }
	    else
	    	setIs_hw_feed(true);
	    
	    
	    // Creates a new map on each call, which drops any options recorded earlier.
	    mapOptions = new android.support.v4.util.ArrayMap<Integer, DisplayImageOptions>();
    }



    public static void initImageLoader(Context context) 
    {

		// Uses 5 loader threads at priority NORM_PRIORITY-2, which is 3. Disk files are named by
		// MD5, with a 50 MB disk cache (52,428,800 bytes) and a 5 MB memory cache (5,242,880
		// bytes). Downloads go through OkHttpImageDownloader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).memoryCacheSize(5*1024*1024)
				.imageDownloader(new OkHttpImageDownloader(context))
				.build();
		ImageLoader.getInstance().init(config);
		
     }
    
    /**
     * Builds a new options object on every call and returns it, even when the map already has an
     * entry. Only the first options for each resource id are recorded.
     */
    public static DisplayImageOptions getCacheOptions(int nRes) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(nRes)
				.showImageForEmptyUri(nRes)
				.showImageOnLoading(nRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (getMapOptions() != null && mapOptions.get(nRes)==null) {
			mapOptions.put(nRes, options);
		}
		return options;
	}
    
    /**
     * Sets no loading placeholder. It always records under the fixed key 9999 whatever nRes is, so
     * only the first call's options are kept.
     */
    public static DisplayImageOptions getCacheOptionsForSubject(int nRes) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(nRes)
				.showImageForEmptyUri(nRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (getMapOptions() != null && mapOptions.get(9999)==null) {
			mapOptions.put(9999, options);
		}
		return options;
	}
    
    
    /**
     * Uses the same settings as the subject variant but is keyed by nRes. That key space is shared
     * with getCacheOptions, so whichever method stores a key first keeps it.
     */
    public static DisplayImageOptions getxuexiCacheOptions(int nRes) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(nRes)
				.showImageForEmptyUri(nRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		if (getMapOptions() != null && mapOptions.get(nRes)==null) {
			mapOptions.put(nRes, options);
		}
		return options;
	}
  
    public synchronized int getPushListSize()
    {
       return pushList.size();
    }
    
    public synchronized void addPushListSize(Push_Data data)
    {
      pushList.add(data);
    }
    
    public synchronized void addPushListSize(List<Push_Data> datas)
    {
    	pushList.addAll(datas);
    }
    
    public synchronized void clearPushList()
    {
    	pushList.clear();	
    }
    
    /**
     * Returns the live list rather than a copy, so changes made through the add and clear methods
     * show up in it.
     */
    public synchronized List<Push_Data> getPushList()
    {
    	return pushList;
    }

  
	/**
	 * These flags hold whatever find_HW last set; both are false before it runs.
	 */
	public static boolean isIs_hw() {
		return is_hw;
	}

	public static void setIs_hw(boolean is_hw) {
		ECApplication.is_hw = is_hw;
	}

	public static boolean isIs_hw_feed() {
		return is_hw_feed;
	}

	public static void setIs_hw_feed(boolean is_hw_feed) {
		ECApplication.is_hw_feed = is_hw_feed;
	}

	public static Context getmContext() {
		return mContext;
	}

	public static void setmContext(Context mContext) {
		ECApplication.mContext = mContext;
	}

	public static ECApplication getmInstance() {
		return mInstance;
	}

	public static void setmInstance(ECApplication mInstance) {
		ECApplication.mInstance = mInstance;
	}

    public static ArrayMap<Integer, DisplayImageOptions> getMapOptions() {
		return mapOptions;
	}

	public static void setMapOptions(ArrayMap<Integer, DisplayImageOptions> mapOptions) {
		ECApplication.mapOptions = mapOptions;
	}

}
