/*
 * Collects feedback text and a phone number or email, checks them, and posts them encrypted from a
 * background AsyncTask. onClick requires a connection, records an analytics event if the user has
 * agreed, picks contactType "2" for an email or "1" for a phone number, and starts MyTask_Feed.
 * The task shows a progress dialog, encrypts the content and contact, and turns the response
 * status into a handler message. The handler toasts and closes the screen on success, or toasts an
 * error and keeps the form.
 */
package com.dalvoto.honorstudy.huawei.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.util.NetworkHelper;
import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.api.StringUtils;
import com.dalvoto.honorstudy.huawei.util.AesCrypto;
import com.dalvoto.honorstudy.huawei.util.OkHttpUtil;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.dalvoto.honorstudy.huawei.util.ResUtil;
import com.dalvoto.honorstudy.huawei.util.Util;
import com.dalvoto.honorstudy.huawei.util.WeakRefHandler;
import com.dalvoto.honorstudy.huawei.view.SafeProgressDialog;
import com.hianalytics.android.v1.HiAnalytics;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

public class Activity_FeedBack extends com.galteren.android.core.newdesign.activity.BaseActivity implements
		android.view.View.OnClickListener {

	// 意见ＥｄｉｔＴｅｘｔ
	private EditText et_googd_idea;

	// Email ||Phone Edit
	private EditText et_phone_email;

	// Feedback　Button
	private Button btn_submit;

	private TextView tv_content_title;
	private TextView tv_find;

	private ProgressDialog pd;
	
	/**
	 * Set in onCreate before onSuccess; used as the message of the task's progress dialog.
	 */
	private String my_loading = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set Theme Name
		Util.getSysTheme(Activity_FeedBack.this,
				ResUtil.getStringRES(Activity_FeedBack.this, R.string.make_feedback));
		setContentView(R.layout.activity_feedback);
		my_loading = ResUtil.getStringRES(Activity_FeedBack.this, R.string.feedback_submiting);
		onSuccess();
	}

	@Override
	public void onSuccess() {
		// Only binds views and registers the submit listener.
		findViewById();
	}

	/** 获取控件的ID **/
	private void findViewById() {
		// Overloads the Activity method; it also sets the label, button and hint texts from string
		// resources.
		tv_content_title = (TextView) this.findViewById(R.id.tv_content_title);
		tv_find = (TextView) this.findViewById(R.id.tv_find);
		// 意见反馈
		et_googd_idea = (EditText) this.findViewById(R.id.et_googd_idea);
		// Phone||Email 编辑
		et_phone_email = (EditText) this.findViewById(R.id.et_phone_email);
		btn_submit = (Button) this.findViewById(R.id.btn_submit);

		// Set String
		StringUtils.setTextString(tv_content_title, ResUtil.getStringRES(Activity_FeedBack.this, R.string.feedback_context));
		StringUtils.setTextString(tv_find, ResUtil.getStringRES(Activity_FeedBack.this, R.string.link_info));
		StringUtils.setTextString(btn_submit, ResUtil.getStringRES(Activity_FeedBack.this, R.string.submit));
		StringUtils.setHintString(et_googd_idea, ResUtil.getStringRES(Activity_FeedBack.this, R.string.very_feedback));
		StringUtils.setHintString(et_phone_email, ResUtil.getStringRES(Activity_FeedBack.this, R.string.phone_or_email));
		
		// The activity is the listener, and only the submit button is registered, so onClick
		// handles just that id.
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Checked before the analytics event and validation, so nothing is recorded or sent
			// while offline.
			boolean network_task_status = NetworkHelper.verifyConnection(Activity_FeedBack.this);
			if (!network_task_status) {
				Toast.makeText(Activity_FeedBack.this, getResources().getString(R.string.no_network_chenk_setting),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// HiAnalytics点击监听
			if (PreferencesDB.getInstance().getAgreeValue())
				HiAnalytics.onEvent(Activity_FeedBack.this, "feedback_submit", "{key:feedback_submit}");
			
			// Both inputs are trimmed, so text of only spaces counts as empty and triggers the
			// matching prompt.
			String content = et_googd_idea.getText().toString().trim();
			String phone_or_email = et_phone_email.getText().toString().trim();
			if (!content.equals("") && content != null) {
				if (!phone_or_email.equals("") && phone_or_email != null) {
					// The email check runs before the phone check; input that passes neither gets
					// a toast and no request is sent.
					String type = "";
					if (StringUtils.isEmail(phone_or_email))
						type = "2";
					else if (StringUtils.isTelNo(phone_or_email))
						type = "1";
					else {
						Toast.makeText(Activity_FeedBack.this, 
								ResUtil.getStringRES(Activity_FeedBack.this, R.string.please_ok_line), 300).show();
						return;
					}
					
					MyTask_Feed task = new MyTask_Feed();
					// Argument order must match doInBackground: params[0] is content, params[1] is
					// contact, params[2] is the type.
					task.execute(content, phone_or_email, type);
				} else {
					// 请留下您的电话号码！
					Toast.makeText(Activity_FeedBack.this,
							ResUtil.getStringRES(Activity_FeedBack.this, R.string.please_line), 300).show();
					return;
				}
			} else {
				// 请输入您的意见！ 
				Toast.makeText(Activity_FeedBack.this,
						ResUtil.getStringRES(Activity_FeedBack.this, R.string.please_content), 300).show();
				return;
			}
		default:
			break;
		}
	}

	private class MyTask_Feed extends AsyncTask<String, Void, Response> {
		@Override
		protected void onPreExecute() {
			// A new dialog is created for each submission; onPostExecute dismisses it.
			pd = new SafeProgressDialog(Activity_FeedBack.this);
			pd.setMessage(my_loading);
			pd.setCancelable(true);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Response doInBackground(String... params) {
			Response response = null;
			try {
				String url = "http://api.study.example:9080/rongyao/rest/user/advice";
				// The same IV and data key encrypt both the content and the contact, while the
				// second IV goes into the key string. Content is sent as cipher, "_", hex IV, "_",
				// hex key IV, "_", key string.
				byte[] ivTmp = AesCrypto.getIVSpec();
				byte[] ivEKeyTmp = AesCrypto.getEKeyIVSpec();
				byte[] dkey = AesCrypto.getDKey();
				String strEKey = AesCrypto.getEKey(Activity_FeedBack.this, ivEKeyTmp, dkey);
				String encContent = AesCrypto.encrypt(params[0], ivTmp, dkey);
				String strContent = encContent + "_" + AesCrypto.toHex(ivTmp)
						+ "_" + AesCrypto.toHex(ivEKeyTmp) + "_" + strEKey;
				RequestBody formBody = new FormEncodingBuilder()
						.add("content", strContent)
						.add("contactMessage",
								AesCrypto.encrypt(params[1], ivTmp, dkey))
						.add("contactType", params[2]).build();
				Request request = new Request.Builder().url(url).post(formBody)
						.addHeader("Content-Type",
								"application/x-www-form-urlencoded").build();

				// The body is closed right away because only the status code is used later; an
				// exception leaves response null.
				response = OkHttpUtil.execute(request);
				if (response != null)
					response.body().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response result) {
			pd.dismiss();
			// Status 200 or 204 counts as success (message 1); a null response or any other code
			// sends message 2.
			if ((result != null && result.code() == 200)
					|| (result != null && result.code() == 204)) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
				
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 定义重绘处理器
	private WeakRefHandler handler = new WeakRefHandler(Activity_FeedBack.this) {
		@Override
		public void handleMessage(Message msg) {
			// Success toasts and finishes the activity; failure only toasts, so the entered text
			// stays for another try.
			switch (msg.what) {
			case 1:
				Toast.makeText(Activity_FeedBack.this, 
						Activity_FeedBack.this.getResources().getString(R.string.feedback_ok),
						300).show();
				Activity_FeedBack.this.finish();
				break;
			case 2:
				Toast.makeText(Activity_FeedBack.this, 
						Activity_FeedBack.this.getResources().getString(R.string.feedback_error),
						300).show();
				break;
			}
		}
	};
	
	private int cursorPos;
	private String tmp;
	private boolean resetText = false;
}
