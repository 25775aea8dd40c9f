package com.dalvoto.honorstudy.huawei.ui;

/**
 * The image loader's empty loading listener, carrying the dialog id of the image it loads.
 */
public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	public int nDialogId;
}
