/*
 * Builds the result dialog shown after a dialog study activity (watch, learn or speak) ends,
 * choosing a completed or an incomplete layout from the arguments bundle. onCreateDialog reads the
 * flags and line counts, normalises them, then inflates a view through getInCompletePostRollView
 * or getCompletedPostRollView and puts it into the AlertDialog it has already shown. Buttons and
 * the back key close that dialog and post EventBus events such as FinishPlay or
 * EcVideoFinishActivityEvent. Each close goes through dismissDialog, which also posts
 * EcPostRollResetFlagEvent. The completion flags stored in fields are read later by
 * showCompletedAllActivitiesPostRoll when the try-again button is pressed.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galteren.android.core.R;
import com.galteren.android.core.activity.MyECActivityMgr;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.newdesign.events.FinishPlay;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.ShareUtils;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.ColorRes;

import de.greenrobot.event.EventBus;

@EFragment
public class EcPostRollDialogFragment extends EcBaseDialogFragment {

	/**
	 * With isDialogAlreadyCompleted, decides whether showCompletedAllActivitiesPostRoll posts its
	 * finish event.
	 */
	private boolean isAllActivitiesCompleted;
	private boolean isWatchActivityOnly;
	private View view;
	private Handler handler;
	/**
	 * The dialog this fragment returns; dismissDialog sets it to null once dismissed.
	 */
	private AlertDialog customDialog;
	/**
	 * Read by getCompletedPostRollView, so it must be set before that method runs.
	 */
	private boolean isActivityCompleted;
	@ColorRes int watch_postroll_background;
	@ColorRes int learn_postroll_background;
	@ColorRes int speak_postroll_background;
	private boolean isActivityPreviouslyCompleted;
	private boolean isDialogAlreadyCompleted;
	 private View viewHolder;
	 @AnimationRes Animation ec_postroll_scale;
	 @AnimationRes Animation ec_postroll_rotate;
	private final static int THUMB_SIZE = 150;
	/**
	 * Point values picked by getCoinPoints for each activity type.
	 */
	private static final int WATCH_POINTS = 10;
	private static final int LEARN_POINTS = 20;
	private static final int SPEAK_POINTS = 30;
	/**
	 * Passed to ShareUtils.share together with type_title when the user shares a result.
	 */
	private EcDialog ecdialog=null;
	private String type_title="";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// builder.show() creates and displays the dialog, so customDialog is on screen before any
		// content is set; the view is added later with setContentView.
		handler = new Handler();		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.create();	
		customDialog = builder.show();
		// Title text used by the share actions.
		type_title=getActivity().getResources().getString(R.string.study_result);
		
		Bundle bundle = getArguments();

		EcConstants.ActivityType activityType = (EcConstants.ActivityType) bundle.getSerializable("activityType");
		// Watch-only mode ignores the activityType argument and the count keys and forces the
		// watch layout.
		isWatchActivityOnly = bundle.getBoolean("watchActivityOnlyCompleted");	
		 ecdialog=(EcDialog) bundle.getSerializable("ecdialog");
		

		if (isWatchActivityOnly) {

			activityType = EcConstants.ActivityType.DIALOG_WATCH;
			// Passes zero counts and an empty grade. isActivityPreviouslyCompleted has not been
			// read yet, so it still holds its field value, false on a new instance, which selects
			// the completed layout.
			view = getCompletedPostRollView(getActivity(), activityType, isActivityPreviouslyCompleted, isWatchActivityOnly, 0, 0,"");
			isAllActivitiesCompleted = true;
			isDialogAlreadyCompleted = false;
			isActivityCompleted = true;
		} else {

			isActivityCompleted = bundle.getBoolean("activityCompleted");
			isActivityPreviouslyCompleted = bundle.getBoolean("activityAlreadyCompleted");
			isDialogAlreadyCompleted = bundle.getBoolean("activityAllAlreadyCompleted");
			isAllActivitiesCompleted = bundle.getBoolean("allActivitiesCompleted");		
			// Bundle.getInt returns 0 for a missing key, so these counts are never null after
			// boxing.
			Integer totalNumberOfLines = bundle.getInt("totalNumberOfLines");
			Integer numberOfFeaturedWords = bundle.getInt("numberOfFeaturedWords");						

			Integer numberOfWordsCompleted = null;
			// Stays null for watch and learn; only the speak branch reads a grade.
			String speak_grade = null;
			
			// Each activity type stores its progress count under its own key; any type other than
			// watch or learn is handled as speak.
			if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {

				numberOfWordsCompleted = bundle.getInt("numberOfLinesWatched");

			} else {

				if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {

					numberOfWordsCompleted = bundle.getInt("numberOfLinesLearned");

				} else {

					numberOfWordsCompleted = bundle.getInt("numberOfSpokenLines");
					speak_grade= bundle.getString("speakGrade");
				}
			}

			if (!isActivityCompleted) {
			
				// customDialog is already shown, so the back-key listener that method installs can
				// be attached here.
				view = getInCompletePostRollView(getActivity(), customDialog, activityType, totalNumberOfLines, numberOfWordsCompleted);
			

			} else {

				// On a first completion the shown count becomes the featured-word count, e.g. 7
				// lines watched with 12 featured words shows 12.
				if (!isActivityPreviouslyCompleted) {

					numberOfWordsCompleted = numberOfFeaturedWords;
				}

				// Learn measures progress in featured words rather than lines, so the total is
				// replaced too.
				if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {

					totalNumberOfLines = numberOfFeaturedWords;
				}
				view = getCompletedPostRollView(getActivity(), activityType, isActivityPreviouslyCompleted, isWatchActivityOnly, numberOfWordsCompleted, totalNumberOfLines,speak_grade);
			}
		}

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		customDialog.setContentView(view);
		customDialog.setCanceledOnTouchOutside(false);
		// Set after the view is built, so it replaces the listener installed by
		// getInCompletePostRollView. Returning true consumes every key, not only back.
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					customDialog.dismiss();	
					// false is the continue-pressed value that the try-again path would pass as
					// true.
					EventBus.getDefault().post(new EcVideoFinishActivityEvent(false));

				}
				return true;
			}
		});
		return customDialog;
	}

	/**
	 * Decodes the star bitmap once and sets it on each direct ImageView child of the sparkle
	 * container; nothing happens if the layout has no such container.
	 */
	private void updateSparkleImages(View view) {
		RelativeLayout ecSparkle = (RelativeLayout) view.findViewById(R.id.ec_sparkle);
		if (ecSparkle != null) {
			Bitmap star = BitmapFactory.decodeResource(getResources(), R.drawable.ec_star_sparkle);
			for (int childIndex = 0; childIndex < ecSparkle.getChildCount(); childIndex++) {
				View childView = ecSparkle.getChildAt(childIndex);
				if (childView instanceof ImageView) {
					ImageView imageView = (ImageView) childView;
					imageView.setImageBitmap(star);
				}
			}
		}
	}

	/**
	 * Builds the post-roll view shown when the activity was not completed.
	 */
	private View getInCompletePostRollView(Activity activity,
			final Dialog customDialog, EcConstants.ActivityType activityType,
			Integer totalNumberOfLines, Integer numberOfWordsCompleted) {
		
		// Inflated with a null parent because onCreateDialog sets MATCH_PARENT layout params
		// itself afterwards.
		LayoutInflater inflater = activity.getLayoutInflater();
		View customView = inflater.inflate(R.layout.ec_video_incomplete_postroll, null);
		ImageView postroll_mode = (ImageView) customView.findViewById(R.id.postroll_mode);
		postroll_mode.setImageResource(getPostRollImageVideoJustTaken(activityType));
		TextView postroll_msg1 = (TextView) customView.findViewById(R.id.postroll_msg1);
		TextView postroll_msg3 = (TextView) customView.findViewById(R.id.postroll_msg3);
		// Passing false as the previously-completed flag makes getPostRollMessage return the
		// watch_repeated text with (completed, total) when the two counts compare unequal.
		postroll_msg3.setText(getPostRollMessage(activity,totalNumberOfLines,numberOfWordsCompleted,activityType,false));
		
		customView .findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new FinishPlay());
						dismissDialog();
					}
				});
	        // Try again posts an event for the player to restart the activity before the dialog
	        // closes.
	        customView .findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// after click try again
						EventBus.getDefault().post(new EcPostRollTryAgainButtonEvent());
						dismissDialog();
					}
				});
		
		customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					customDialog.dismiss();
					EventBus.getDefault().post(new EcVideoFinishActivityEvent());

				}
				return true;
			}
		});
				
		// Uses integer division: with 9 lines the threshold is 9/2 = 4, so 3 completed lines shows
		// study_half and 4 keeps the default text.
		if(totalNumberOfLines/2>numberOfWordsCompleted){
			postroll_msg1.setText(activity.getResources().getString(R.string.study_half));
		}
		
		// Asks listeners to hide the soft keyboard while the result is on screen.
		EventBus.getDefault().post(new EcKeyboardHideEvent());
		return customView;
	}

	/**
	 * Portrait posts the phone player event; any other orientation posts the tablet video player
	 * event with false.
	 */
	private void executePlayer(EcConstants.ActivityType activityType) {
		if (Config.isOrientationPortrait(getActivity())) {
			EventBus.getDefault().post(new EcDialogStartPlayerEvent(activityType));
		} else {
			Log.e("MODE BUTTONS :", activityType.name());
			EventBus.getDefault().post(new EcDialogStartVideoPlayerTabletEvent(activityType, false));

		}

	}

	private View getCompletedPostRollView(Activity activity,
			EcConstants.ActivityType activityType,
			boolean isPreviouslyCompleted, boolean isWatchOnlyActivity,
			Integer numberOfWordsTaken, Integer totalNumberOfLines,final String speak_grade) {
		
		LayoutInflater inflater = activity.getLayoutInflater();

		// A first completion and a repeated completion each use their own layout.
		View view = inflater.inflate(getResourceIfCompletedLayout(isPreviouslyCompleted), null);
		
		 ImageView postRollMode = (ImageView) view.findViewById(R.id.postroll_mode);
		 TextView postRollMsg2 = (TextView) view.findViewById(R.id.postroll_msg2);
		 // Looks up the same view id as postRollMode, so both names refer to one ImageView.
		 ImageView postRollModeBg = (ImageView) view.findViewById(R.id.postroll_mode);
		 Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		
		 postRollModeBg.setImageResource(getPostRollImageVideoJustTaken(activityType));
		 
		LinearLayout ll_share_close=(LinearLayout) view.findViewById(R.id.ll_share_close);
	    Button btn_share=(Button) view.findViewById(R.id.btn_share);
	    Button btn_finish=(Button) view.findViewById(R.id.btn_finish);
	    LinearLayout ll_gone=(LinearLayout) view.findViewById(R.id.ll_gone);
	 
	    
	    Button btnTryAgain=(Button) view.findViewById(R.id.btnTryAgain);
	    btnTryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes true so any EcVideoFinishActivityEvent posted here is marked as coming
				// from a button.
				showCompletedAllActivitiesPostRoll(true);
                 dismissDialog();				
			}
		});
	    
	    Button btnContinue=(Button) view.findViewById(R.id.btnContinue);
	    btnContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		      EventBus.getDefault().post(new FinishPlay());
		      dismissDialog();				
			}
		});
	    
	    // Speak hides the ll_gone group when the activity is completed; otherwise the group is
	    // shown and btn_ok hidden.
	    if (isActivityCompleted && activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
	    	ll_gone.setVisibility(View.GONE);
	    } 
	    else {
	  
	    	ll_gone.setVisibility(View.VISIBLE);
	    	btn_ok.setVisibility(View.GONE);
	     
	    }
	    
	    // Both branches of this check set the same visibility, so after it ll_gone is visible and
	    // btn_ok hidden whatever the counts are.
	    if (numberOfWordsTaken == totalNumberOfLines && (isPreviouslyCompleted)
	    		&& (activityType == EcConstants.ActivityType.DIALOG_WATCH)) {
	      ll_gone.setVisibility(View.VISIBLE);
	      btn_ok.setVisibility(View.GONE);
	    } 
	    else {
	      ll_gone.setVisibility(View.VISIBLE);
	      btn_ok.setVisibility(View.GONE);
	    }
	    if (numberOfWordsTaken == totalNumberOfLines && (isPreviouslyCompleted) 
	    		&& (activityType == EcConstants.ActivityType.DIALOG_SPEAK)) {
	      	ll_gone.setVisibility(View.GONE);
	      	btn_ok.setVisibility(View.GONE);
	    }
	    // For speak, when numberOfWordsTaken == totalNumberOfLines, both ll_gone and btn_ok are
	    // hidden.
	    if ((numberOfWordsTaken == totalNumberOfLines) && 
	        (activityType == EcConstants.ActivityType.DIALOG_SPEAK)) {
	        	ll_gone.setVisibility(View.GONE);
	        	btn_ok.setVisibility(View.GONE);
	      
	    }
	    
	    // Both branches set goon_study; only the watch check below picks a different label.
	    if ((numberOfWordsTaken == totalNumberOfLines) 
		        && (activityType == EcConstants.ActivityType.DIALOG_LEARN)) {
		      
		      btnTryAgain.setText(activity.getResources().getString(R.string.goon_study));
		}
	    else
	    	btnTryAgain.setText(activity.getResources().getString(R.string.goon_study));
	    
	    
	    if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {      
	    	  btnTryAgain.setText(activity.getResources().getString(R.string.watch_new_study));
	    } 
	    
	    btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 EventBus.getDefault().post(new FinishPlay());
				 dismissDialog();
				 
			}
		});
	    
		// On a first completion the message gets only the quizzable count; passing null as the
		// taken count skips the partial-progress text. Speak gets null and is hidden below.
		if (!isPreviouslyCompleted) {

			if (isWatchOnlyActivity) {
				UITools.softHide(postRollMsg2);
				
			} else {

				postRollMsg2.setText(getPostRollMessage(activity,numberOfWordsTaken, null, activityType, isPreviouslyCompleted));
			}

		} else {

			// For a repeat both counts are the total, e.g. 10 learned lines gives learn_repeated
			// with (10, 10).
			postRollMsg2.setText(getPostRollMessage(activity, totalNumberOfLines, totalNumberOfLines, activityType, isPreviouslyCompleted));
		}
		
	    
	    // Speak shows the share/close row and the grade text and hides msg2 and the ll_gone group,
	    // overriding the visibility set above. Both grade branches run the same code.
	    if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
	      ll_share_close.setVisibility(View.VISIBLE);
	      ll_gone.setVisibility(View.GONE);
	      if (!isPreviouslyCompleted) {
	    	  TextView postRollSpeakGrade = (TextView) view.findViewById(R.id.postroll_speak_grade);
	    	  postRollSpeakGrade.setText(speak_grade);
	          postRollSpeakGrade.setVisibility(View.VISIBLE);
	      
	      } 
	      else {
	    	  TextView postRollSpeakGrade = (TextView) view.findViewById(R.id.postroll_speak_grade);
	    	  postRollSpeakGrade.setText(speak_grade);
	          postRollSpeakGrade.setVisibility(View.VISIBLE);
	      }
	      postRollMsg2.setVisibility(View.GONE);
	    }
	    else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
	      ll_share_close.setVisibility(View.GONE);
	    } else if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
	    }
	    
		 // When mode points are turned off, the icon is swapped for one chosen by the repeat flag;
		 // a repeated speak gets the learn icon.
		 if (!Config.getShowModePoints(activity)) {
		      postRollMode.setImageResource(getPostRollImage(activityType, isPreviouslyCompleted));
			}

	    btn_share.setOnClickListener(new View.OnClickListener() { 
	    	@Override
	        public void onClick(View v) {
	    		  // Sharing needs Config.isWX to pass and a network connection; each failed check
	    		  // shows its own toast and leaves the dialog open.
	    		  boolean is_WX=Config.isWX(getActivity());     
	    		  boolean network_status=NetworkHelper.verifyConnection(getActivity());
	    		  
	    		  if (!is_WX) {
	    	       
	        	  Toast.makeText(getActivity(), getResources().getString(R.string.no_wechat_info), Toast.LENGTH_SHORT).show();
	        	 
	    		  }else if (!network_status) {
	          	
	    			  Toast.makeText(getActivity(), getResources().getString(R.string.no_network_chenk_setting) , Toast.LENGTH_SHORT).show();
	          		
	    		  }else {
	        	
	    			  LayoutInflater factory = LayoutInflater.from(getActivity());
	    			  View longinDialogView = factory.inflate(R.layout.share, null);
	    			  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    			  builder.setTitle(getResources().getString(R.string.share_action));
	    			  builder.setView(longinDialogView);
	    			  // The positive button carries the cancel label, and closing the chooser that
	    			  // way still posts FinishPlay.
	    			  builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    			 
	    				  public void onClick(DialogInterface dialog, int which) {
	    					  EventBus.getDefault().post(new FinishPlay());
	                       }});
	               
	    			  builder.create();
	    			  // Kept final so the two share listeners below can dismiss this chooser.
	    			  final AlertDialog dialog2=builder.show();
	               
	    			  final LinearLayout ll_scenesession=(LinearLayout) longinDialogView.findViewById(R.id.ll_scenesession);
	    			  final LinearLayout ll_scenetimeline=(LinearLayout) longinDialogView.findViewById(R.id.ll_scenetimeline);
	               
	    			  ll_scenesession.setOnClickListener(new View.OnClickListener() {
		    			
	    				  public void onClick(View v) {
	    					  // Share target 1; target 2 is used by the other option. Both send
	    					  // the title, the dialog, the activity manager URL and the speak
	    					  // grade.
	    					  ShareUtils.share(type_title, 1, ecdialog, MyECActivityMgr.getInstance().getUrl(), speak_grade);
	                        
	    					  dialog2.dismiss();
	    					  EventBus.getDefault().post(new FinishPlay());
	                       }
	    			  });
               
	    			  ll_scenetimeline.setOnClickListener(new View.OnClickListener() {
		    			
	    				  public void onClick(View v) {
	                        
	    					  ShareUtils.share(type_title, 2, ecdialog, MyECActivityMgr.getInstance().getUrl(), speak_grade);
	                       
	    					  dialog2.dismiss(); 
	    					  EventBus.getDefault().post(new FinishPlay());
	                       }
	                
	    			  });
               
	    			  // Closes the result dialog straight away; the share chooser stays open on
	    			  // its own.
	    			  dismissDialog();  
	    		  }
               
          
        }});
	    
	    
	    btn_finish.setOnClickListener(new View.OnClickListener() {
	       @Override
	        public void onClick(View v) {
	    	   
	    	    EventBus.getDefault().post(new FinishPlay());
	    	    dismissDialog();
	        }
	    }); 
		
		return view;
	}

	private int getPostRollModeColoredBackground(EcConstants.ActivityType activityType) {
		// Returns the injected color for watch, learn or speak, and 0 for any other type.
		return (activityType == EcConstants.ActivityType.DIALOG_WATCH ? watch_postroll_background: (activityType == EcConstants.ActivityType.DIALOG_LEARN ? learn_postroll_background: (activityType == EcConstants.ActivityType.DIALOG_SPEAK ? speak_postroll_background: 0)));
	}

	private int getResourceIfCompletedLayout(boolean isPreviouslyCompleted) {
		// false selects the first-completion layout, true the repeated one.
		return (!isPreviouslyCompleted ? R.layout.ec_post_roll_fragment_completed : R.layout.ec_post_roll_fragment_repeated);
	}

	private int getCoinPoints(EcConstants.ActivityType activityType) {
		// E.g. DIALOG_LEARN gives 20; any type outside the three gives 0.
		return (activityType == EcConstants.ActivityType.DIALOG_WATCH ? WATCH_POINTS : (activityType == EcConstants.ActivityType.DIALOG_LEARN ? LEARN_POINTS: (activityType == EcConstants.ActivityType.DIALOG_SPEAK ? SPEAK_POINTS : 0)));
	}

	private int getPostRollImage(EcConstants.ActivityType activityType, boolean isPreviouslyCompleted) {
		return (!isPreviouslyCompleted ? getPostRollImageVideoJustTaken(activityType): getPostRollImageAlreadyTaken(activityType));
	}

	public int getPostRollImageVideoJustTaken(EcConstants.ActivityType activityType) {
		// Watch and learn have their own icons; every other type gets the speak icon.
		return (activityType == EcConstants.ActivityType.DIALOG_WATCH ? R.drawable.ico_look2: (activityType == EcConstants.ActivityType.DIALOG_LEARN ? R.drawable.ico_learn2: R.drawable.ico_speak2));
	}

	private int getPostRollImageAlreadyTaken(EcConstants.ActivityType activityType) {
		// Any type that is not watch falls through to the learn icon, speak included.
		return (activityType == EcConstants.ActivityType.DIALOG_WATCH ? R.drawable.ico_look2: (activityType == EcConstants.ActivityType.DIALOG_LEARN ? R.drawable.ico_learn2: R.drawable.ico_learn2));
	}

	/**
	 * When numberOfWordsTaken is non-null, the activity is new and the two counts compare !=,
	 * returns the watch_repeated text with (taken, quizzable) for any type, e.g. 3 of 5. Otherwise
	 * learn and watch get their completed or repeated strings and every other type gets null.
	 */
	private Spanned getPostRollMessage(Context ctx,Integer numberOfQuizzableWords,Integer numberOfWordsTaken,EcConstants.ActivityType activityType,boolean isPreviouslyCompleted) {
		return (numberOfWordsTaken != null&& !isPreviouslyCompleted&& numberOfWordsTaken != numberOfQuizzableWords ? Html.fromHtml(ctx.getString(R.string.watch_repeated, numberOfWordsTaken, numberOfQuizzableWords)) : (activityType == EcConstants.ActivityType.DIALOG_LEARN ? (!isPreviouslyCompleted ? Html.fromHtml(ctx.getString(R.string.learn_completed, numberOfQuizzableWords)): Html.fromHtml(ctx.getString(R.string.learn_repeated,numberOfQuizzableWords, numberOfQuizzableWords)))  : (activityType == EcConstants.ActivityType.DIALOG_WATCH ? (!isPreviouslyCompleted ? Html.fromHtml(ctx.getString(R.string.watch_completed,numberOfQuizzableWords)): Html.fromHtml(ctx.getString(R.string.watch_repeated,numberOfQuizzableWords, numberOfWordsTaken))) : null)));
	}

	/**
	 * viewHolder is reused: it first holds the background, which rotates, then the sparkle
	 * container, which scales.
	 */
	private void animateBackgrounds(View view) {
		viewHolder = view.findViewById(R.id.post_roll_bg);
		viewHolder.startAnimation(ec_postroll_rotate);

		viewHolder = view.findViewById(R.id.ec_sparkle);
		viewHolder.startAnimation(ec_postroll_scale);
	}
	
	/**
	 * Closes the dialog, then posts the finish event only under the conditions in
	 * showCompletedAllActivitiesPostRoll.
	 */
	private Runnable hidePostRollRunnable = new Runnable() {
		@Override
		public void run() {
			dismissDialog();
			showCompletedAllActivitiesPostRoll();
		}
	};
	
	private void showCompletedAllActivitiesPostRoll() {
		showCompletedAllActivitiesPostRoll(false);
	}
	
	private void showCompletedAllActivitiesPostRoll(boolean continueBtnPressed) {
		// Posts only when not every activity is done or when the dialog was already completed
		// before; a first full completion posts nothing here.
		if(!isAllActivitiesCompleted||isDialogAlreadyCompleted){
			EventBus.getDefault().post(new EcVideoFinishActivityEvent(continueBtnPressed));
		}
	}
	
	/**
	 * Clearing the field means a second call skips the dismiss, yet every call still posts the
	 * reset-flag event.
	 */
	private void dismissDialog(){
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
		EventBus.getDefault().post(new EcPostRollResetFlagEvent(false));
		
	}
}
