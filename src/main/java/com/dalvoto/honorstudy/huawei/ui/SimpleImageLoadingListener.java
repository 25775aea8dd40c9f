package com.dalvoto.honorstudy.huawei.ui;

/**
 * The image loader's listener that ImageMgr hands each load, carrying the dialog id the image
 * belongs to.
 */
public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	public int nDialogId;
}
