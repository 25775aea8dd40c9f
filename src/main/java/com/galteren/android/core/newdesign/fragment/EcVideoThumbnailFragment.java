/*
 * Shows a dialog's thumbnail with a play button and a share action. EcDialogDetailUpdateUiEvent
 * supplies the dialog and image URL, reveals the play controls once the dialog has activity
 * matches, and merges event progress, cached completion and activities missing from the course
 * into a completion check. Tapping play sends first-time users to a help screen through a stored
 * flag and otherwise posts an event that starts the watch player. Sharing needs the Config.isWX
 * check to pass, a dialog already received and a network connection, then offers two share targets
 * in an alert dialog.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.newdesign.activity.EcBaseActivity;
import com.galteren.android.core.newdesign.activity.EcVideoHelpActivity;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ShareUtils;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_video_thumbnail_fragment")
public class EcVideoThumbnailFragment extends EcBaseFragment {

	/**
	 * AndroidAnnotations injects each of these views from the view whose id matches the field
	 * name.
	 */
	@ViewById
	ImageView ecVideoThumbnailPlay, ecVideoThumbnailImage, ec_share;

	@ViewById
	TextView ecVideoThumbnailCompletedMessage, ecVideoThumbnailPlayLabel;

	/**
	 * Static, so every instance shares the last displayed URL; showLoadingUi resets it so a new
	 * view reloads the image even when the URL is the same.
	 */
	static String thumbnail = "";

	private EcDialog myEcDialog = null;
	private String image_url = "";

	/**
	 * Passed to the activity's startActivityForResult, so the result goes to the activity and not
	 * to this fragment.
	 */
	private final int PLAY_REQUESTCODE = 814;

	@Click(resName = "ec_share")
	public void share() {
		// The checks run in order, each with its own toast: the Config.isWX check, then whether a
		// dialog has arrived, then connectivity.
		boolean is_WX = Config.isWX(getActivity());
		boolean network_status = NetworkHelper.verifyConnection(getActivity());
		if (!is_WX) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_wechat_info),
					Toast.LENGTH_SHORT).show();
		} else {
			if (myEcDialog == null) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.video_loading_wait),
						Toast.LENGTH_SHORT).show();
			} else {
				if (!network_status) {// 无网络
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.no_network_chenk_setting),
							Toast.LENGTH_SHORT).show();
				} else {
					LayoutInflater logininflater = LayoutInflater.from(getActivity());
					View longinDialogView = logininflater.inflate(R.layout.share, null);
					AlertDialog.Builder agreementDialog = new AlertDialog.Builder(getActivity());
					agreementDialog.setTitle(getResources().getString(R.string.share_action));// 分享
					agreementDialog.setView(longinDialogView);
					agreementDialog.setNegativeButton(getResources().getString(R.string.cancel),null);// 取消
					agreementDialog.create();
					// show() returns the created dialog, which the two row listeners keep so that
					// each click can dismiss it.
					final AlertDialog dialog2=agreementDialog.show();
					
					LinearLayout ll_scenesession = (LinearLayout) longinDialogView
							.findViewById(R.id.ll_scenesession);
					LinearLayout ll_scenetimeline = (LinearLayout) longinDialogView
							.findViewById(R.id.ll_scenetimeline);
					
					ll_scenesession.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both rows share the same dialog and the URL stored by
							// updateThumbnail; only the target number differs, 1 here and 2 below.
							ShareUtils.share(getActivity(), 1,myEcDialog,MyECActivityMgr.getInstance().getUrl());
							dialog2.dismiss();
						}
					});
					ll_scenetimeline.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareUtils.share(getActivity(), 2,myEcDialog,MyECActivityMgr.getInstance().getUrl());
							dialog2.dismiss();
						}
					});
				}
			}
		}

	}

	@Click(resName = "ecVideoThumbnailPlay")
	public void thumbnailClicked() {
		
		// Acts only while the play button is visible, which updateUi sets once the dialog has
		// activity matches and showLoadingUi clears.
		if (ecVideoThumbnailPlay.getVisibility()==View.VISIBLE) {
			//检查是否显示听力指导
			boolean video_help=getActivity().getSharedPreferences("HonerStudy", Context.MODE_PRIVATE).getBoolean("video_help", false);
			// The flag is written right after the help screen is launched, so it appears once;
			// that first tap does not post the start-player event itself.
			if (!video_help) {
				//如果没显示过，则显示
				Intent i=new Intent(getActivity(), EcVideoHelpActivity.class);
				getActivity().startActivityForResult(i, PLAY_REQUESTCODE);
				//下次不显示了
				SharedPreferences.Editor spe=getActivity().getSharedPreferences("HonerStudy", Context.MODE_PRIVATE).edit();
				spe.putBoolean("video_help", true);
				spe.commit();
			}else {
				EventBus.getDefault().post(new EcDialogStartPlayerEvent(EcConstants.ActivityType.DIALOG_WATCH, true));
			}
		}
	};

	private void updateUi(Context context, EcDialog ecDialog, String image_url) {
		updateThumbnail(context, image_url);

		// Play controls are only revealed here and never hidden, so a null dialog or one with no
		// activity matches leaves the state set by showLoadingUi.
		if ((ecDialog != null) && !ecDialog.getDialogActivityMatches().isEmpty()) {
			ecVideoThumbnailPlay.setVisibility(View.VISIBLE);
			ecVideoThumbnailPlayLabel.setVisibility(View.VISIBLE);
		}
	}

	private void updateThumbnail(Context context, final String url) {
		// Skips all work when the URL matches the last one shown, ignoring case; an empty URL
		// falls back to the default drawable as the background.
		if (!thumbnail.equalsIgnoreCase(url)) {
			thumbnail = url;
			ecVideoThumbnailImage.setVisibility(View.VISIBLE);
			if (!"".equals(url)) {
				image_url = url;
				// Stores the URL globally so the share action can read it later.
				MyECActivityMgr.getInstance().setUrl(url);//添加分享的链接
				ImageLoader.getInstance().displayImage(thumbnail,
						ecVideoThumbnailImage,
						EcBaseActivity.getCacheOptions(R.drawable.default_video_thumbnail));
			} else
				ecVideoThumbnailImage
						.setBackgroundResource(R.drawable.default_video_thumbnail);

		}
	}

	/**
	 * Runs after view injection and resets the static thumbnail and the play controls before any
	 * dialog arrives.
	 */
	@AfterViews
	protected void showLoadingUi() {
		thumbnail = "";
		ecVideoThumbnailCompletedMessage.setVisibility(View.INVISIBLE);
		ecVideoThumbnailPlay.setVisibility(View.INVISIBLE);
		ecVideoThumbnailPlayLabel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each progress value is forced to 100 when the course lacks that activity or the cached
	 * progress marks it completed, so an event watch value of 40 becomes 100 for a course with no
	 * watch activity.
	 */
	public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
		super.onEventMainThread(event);

		// 获取学习进度
		boolean isWatchCompleted = false;
		boolean isLearnCompleted = false;
		boolean isSpeakCompleted = false;

		EcDialog ecDialog = event.getEcDialog();
		myEcDialog = ecDialog;
		updateUi(getActivity(), ecDialog, event.getImage_url());
		try {
			EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(getActivity(), ecDialog);

			if (ecDialogProgress != null) {
				if (ecDialogProgress.getWatchActivityProgress() != null) {
					isWatchCompleted = ecDialogProgress.getWatchActivityProgress().isCompleted();
				}
				if (ecDialogProgress.getLearnActivityProgress() != null) {
					isLearnCompleted = ecDialogProgress.getLearnActivityProgress().isCompleted();
				}
				if (ecDialogProgress.getSpeakActivityProgress() != null) {
					isSpeakCompleted = ecDialogProgress.getSpeakActivityProgress().isCompleted();
				}
			}
		} catch (EcException e) {
			e.printStackTrace();
		}

		int watchProgress = event.getWatchProgress();
		int learnProgress = event.getLearnProgress();
		int speakProgrses = event.getSpeakProgress();

		long courseId = event.getCourseId();
		if (courseId != -1) {
			// These course checks dereference ecDialog, so the event must carry a dialog whenever
			// courseId is set.
			if (!ecDialog.hasWatchActivityForCourse(courseId)) {
				watchProgress = 100;
			}
			if (!ecDialog.hasLearnActivityForCourse(courseId)) {
				learnProgress = 100;
			}
			if (!ecDialog.hasSpeakActivityForCourse(courseId)) {
				speakProgrses = 100;
			}
		}

		if (isWatchCompleted) {
			watchProgress = 100;
		}
		if (isLearnCompleted) {
			learnProgress = 100;
		}
		if (isSpeakCompleted) {
			speakProgrses = 100;
		}

		updateUiBasedOnProgress(watchProgress, learnProgress, speakProgrses, event.isSpeakFeatureProgressCompleted());
	}

	private void updateUiBasedOnProgress(int watchProgress, int learnProgress,
			int speakProgress, boolean forceCompleted) {
		// Watch and learn must both be 100, and speak must be 100 unless forceCompleted is set, so
		// 100, 100, 60 with the force flag passes.
		if ((watchProgress == 100) && (learnProgress == 100) && ((speakProgress == 100) || forceCompleted)) {
			// 判断是否开启分享
			Config.getEnableFacebookShare(getActivity());
		}
	}

	public void onEventMainThread(EcExceptionEvent ecExceptionEvent) {
	}
}
