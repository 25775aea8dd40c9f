package com.dalvoto.honorstudy.huawei.ui;

/**
 * The image-loading listener of ImageMgr, which remembers the dialog whose picture it loads.
 */
public class SimpleImageLoadingListener extends
		com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	public int nDialogId;
}
