package com.galteren.android.core.util;

import android.content.Context;
import android.content.Intent;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat through the WeChat Open SDK. Scene 1 is a chat (session), scene 2
 * the moments (timeline). ECApplication registers the API at start (regToWx) where the WeChat app
 * is installed; the overloads without a Context use it.
 */
public class ShareUtils {

	private static IWXAPI api;

	public static synchronized void regToWx(Context context) {
		if (api == null) {
			String appId = context.getString(R.string.ec_wechat_app_id);
			api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
			api.registerApp(appId);
		}
	}

	/** Hands WeChat's answer in the intent to the handler (WXEntryActivity). */
	public static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return api != null && api.handleIntent(intent, handler);
	}

	/** Shares the dialog under its cover link. */
	public static void share(Context context, int scene, EcDialog ecDialog, String imgUrl) {
		regToWx(context);
		send(scene, imgUrl, ecDialog.getTitle(), "");
	}

	/** Shares a study result: the mode title, the dialog and the speak grade. */
	public static void share(String title, int scene, EcDialog ecDialog, String imgUrl, String speakGrade) {
		send(scene, imgUrl, title, ecDialog.getTitle() + " " + speakGrade);
	}

	public static void share(int scene, String linkUrl, String title, String desc, String picUrl) {
		send(scene, linkUrl, title, desc);
	}

	/** Shares a course under its picture link. */
	public static void share(int scene, String imgUrl, long id, String title, String desc) {
		send(scene, imgUrl, title, desc);
	}

	private static boolean send(int scene, String url, String title, String description) {
		if (api == null) {
			return false;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return api.sendReq(req);
	}
}
