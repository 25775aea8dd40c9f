/*
 * Starts playback of a BookShelf video, asking first when the device is on mobile data. Both
 * setPlaySDK overloads compare the connectivity type with "cellular". On mobile data with the
 * stored "agreenowifi" flag not "1", showNoWifiInfo shows a dialog and calls playVideo only when
 * the user continues; otherwise playVideo runs at once. playVideo writes a history row, opens
 * EcDialogDetailActivity_ through startPlayerFromSelection, queues a background click upload and
 * saves the item id through FileUtils. It sends a HiAnalytics event only when PreferencesDB
 * reports collection consent.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.newdesign.activity.EcDialogDetailActivity_;
import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.bean.HistoryInfo;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.hianalytics.android.v1.HiAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Play_SDK {

		/**
		 * List variant of the single-item setPlaySDK; it acts on list.get(position), so position
		 * must be a valid index or ArrayList.get throws IndexOutOfBoundsException.
		 */
		@SuppressLint("UseValueOf")
		public static void setPlaySDK(ArrayList<BookShelf> list, int position,
				Context mContext, String level) {

			String strAgreeNotWifi = PreferencesDB.getInstance()
					.getAgreeNotWifi();
			// Only the exact string "cellular" takes the prompt path; every other connectivity
			// type, wifi included, plays directly in the else branch.
			if (NetworkHelper.getConnectivityType(mContext).equals("cellular")) {
				// "1" is written by showNoWifiInfo when the no-tip box is ticked; an unset flag
				// reads as "0" and leads to the dialog.
				if (strAgreeNotWifi.equals("1")) {
					playVideo(list.get(position), mContext, level);
				} else {
					showNoWifiInfo(mContext, list.get(position), level);
				}
				return;
			} else {
				playVideo(list.get(position), mContext, level);
			}
		}

		/**
		 * setFlags replaces any flags already on the intent, and FLAG_ACTIVITY_REORDER_TO_FRONT
		 * brings an existing instance of the player activity forward instead of stacking a new
		 * one; playerOrigin carries the same fixed value as in the shorter overload.
		 */
		public static void startPlayerFromSelection(long dialogId,
				long courseId, Context curContext, String image_url,
				String subtitle, String hwtitle) {

			Intent intent = new Intent(curContext,
					EcDialogDetailActivity_.class);
			intent.putExtra("dialogId", dialogId);
			intent.putExtra("courseId", courseId);
			intent.putExtra("imageurl", image_url);
			intent.putExtra("subtitle", subtitle);
			intent.putExtra("hwtitle", hwtitle);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("playerOrigin", 909091);
			curContext.startActivity(intent);
		}

		/**
		 * Same launch as the six-argument overload, but with no subtitle or hwtitle extras.
		 */
		public static void startPlayerFromSelection(long dialogId,
				long courseId, Context curContext, String image_url) {

			Intent intent = new Intent(curContext,
					EcDialogDetailActivity_.class);
			intent.putExtra("dialogId", dialogId);
			intent.putExtra("courseId", courseId);
			intent.putExtra("imageurl", image_url);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("playerOrigin", 909091);
			curContext.startActivity(intent);
		}

		@SuppressLint("UseValueOf")
		public static void setPlaySDK(BookShelf bookShelf, Context mContext,
				String level) {
			// 如果已经同意非wifi播放。
			String strAgreeNotWifi = PreferencesDB.getInstance()
					.getAgreeNotWifi();
			// Same network gate as the list overload, applied to a single item.
			if (NetworkHelper.getConnectivityType(mContext).equals("cellular")) {
				if (strAgreeNotWifi.equals("1")) {
					playVideo(bookShelf, mContext, level);
				} else {
					showNoWifiInfo(mContext, bookShelf, level);
				}
				return;
			} else {
				playVideo(bookShelf, mContext, level);
			}
		}

		/**
		 * The order is: record history, open the player, queue the upload, save the id, then send
		 * analytics. The history row and the player launch happen on the caller's thread; only the
		 * upload leaves it.
		 */
		public static void playVideo(final BookShelf bookShelf,
				final Context mContext, String level) {

			final int video_id = bookShelf.getVideoId();

			String msginfo = "";
			// If serialization throws IOException, msginfo stays "" and the history row is still
			// written.
			try {
				msginfo = StringUtils.obtoString(bookShelf);
			} catch (IOException e) {
			}
			SharedPreferences sf = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// Reads 0 when no user id has been stored, and that 0 goes into the history row.
			long userId = sf.getLong("userId", 0);
			HistoryInfo curInfo = new HistoryInfo(video_id, new Date(),
					bookShelf, msginfo, userId, level);
			DBHelper.getInstance().InsertHistory(curInfo);
			startPlayerFromSelection(video_id, -1, mContext,
					bookShelf.getPicUrl(), bookShelf.getSubTitle(),
					bookShelf.getTitle()

			);

			// Queued on ThreadPoolManager because upload_onClick makes a blocking HTTP call; the
			// runnable reads userId again when it runs, not when it is queued.
			Runnable run_upload = new Runnable() {
				@Override
				public void run() {

					SharedPreferences sf = mContext.getSharedPreferences(
							"userinfo", Context.MODE_PRIVATE);
					long userId = sf.getLong("userId", 0);
					Video_Up_Load.upload_onClick(mContext, userId,
							bookShelf.getVideoId());
				}
			};
			ThreadPoolManager.getInstance().addTask(run_upload);

			String title = "";

			if (bookShelf.getTitle() == null) {
				title = bookShelf.getTitle();
			} else {
				title = bookShelf.getTitle();
			}

			// Saves bookShelf.getId(), not getVideoId(), together with the subtitle.
			FileUtils.save_Video_id(bookShelf.getId(), mContext,
					bookShelf.getSubTitle()

			);
			// Values are not quoted; for example, level "3", title "Intro" and video id 42 give
			// "{typeid:3,  title:Intro, videoid:42}".
			String strUpload = String.format(
					"{typeid:%s,  title:%s, videoid:%d}", level,
					bookShelf.getTitle(), bookShelf.getVideoId());
			// 数据统计 排行榜:	video_click
			if (PreferencesDB.getInstance().getAgreeValue()) {
				// Runs when getAgreeValue is true, which includes the unset default "-1" for
				// collection consent.
				HiAnalytics.onEvent(mContext, "video_click", strUpload);
			}

		}

		/**
		 * Builds the mobile-data prompt from dialog_mobile_network. The check box starts ticked,
		 * so pressing continue without touching it stores "1" and later cellular plays skip this
		 * dialog. The cancel button does nothing, so the video is not played.
		 */
		public static void showNoWifiInfo(final Context context,
				final BookShelf bookShelf, final String level) {
			View longinDialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_mobile_network, null);
			LinearLayout layout = (LinearLayout) longinDialogView
					.findViewById(R.id.layout_content);
			final CheckBox curCheckBoxNoTip = (CheckBox) longinDialogView
					.findViewById(R.id.check_notip);
			TextView tv_content = (TextView) longinDialogView
					.findViewById(R.id.text_content);
			curCheckBoxNoTip.setChecked(true);

			tv_content
					.setText(context.getResources().getString(R.string.nowifi_tip));
			android.app.AlertDialog.Builder agreementDialog = new android.app.AlertDialog.Builder(
					context);
			agreementDialog.setTitle(ResUtil.getStringRES(context,
					R.string.prompt));

			agreementDialog.setView(longinDialogView);
			agreementDialog.setPositiveButton(
					ResUtil.getStringRES(context, R.string.nowifi_continue),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Ticked stores "1" (play on mobile data without asking); unticked
							// stores "0", so the dialog appears again next time.
							if (curCheckBoxNoTip.isChecked()) {

								PreferencesDB.getInstance().setAgreeNotWifi("1");
							} else {
								PreferencesDB.getInstance().setAgreeNotWifi("0");
							}
							playVideo(bookShelf, context, level);
						}
					});
			agreementDialog.setNegativeButton(
					ResUtil.getStringRES(context, R.string.ql_cacel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
			// Back key and outside touches cannot dismiss the dialog; only the two buttons close
			// it.
			agreementDialog.setCancelable(false);
			agreementDialog.create();
			agreementDialog.show();
		}

	}
