/*
 * Shows the signed-in member's profile: nickname, avatar, login-provider icon, storage use and
 * book, photo and follow counts, and handles edits and navigation from it. onActivityCreated binds
 * the views, paints cached data first and then asks MemberApi for fresh storage info. onResume
 * paints locally stored stats and starts a background sync that repaints them when it finds a
 * record. An avatar change runs through activity results: a gallery pick (500) or camera shot
 * (501) goes to LinkOpener.cropPhoto with a new temp file as target, and result 503 decodes that
 * temp file and uploads it. photoUri survives recreation through the saved-instance Bundle, and a
 * purchase broadcast carrying JSON updates storage through the same updateSpaceInfo used for the
 * cache.
 */
package com.galnovio.wonderfie.member.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.util.permission.PermissionHelper;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.LinkOpener;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.MemberSession;
import com.galnovio.wonderfie.member.api.MemberApi;
import com.galnovio.wonderfie.member.data.UserStatsStore;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.member.object.UserStats;
import com.galnovio.wonderfie.member.social.login.GooglePlusLogin;
import com.galnovio.wonderfie.member.social.login.InstagramLogin;
import com.galnovio.wonderfie.member.social.login.ProviderLoginManager;
import com.galnovio.wonderfie.member.social.login.QqLogin;
import com.galnovio.wonderfie.member.social.login.SinaLogin;
import com.galnovio.wonderfie.member.social.login.TwitterLogin;
import com.galnovio.wonderfie.payment.gui.WFPaymentActivity;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.view.MyImageView;
import com.galnovio.wonderfiemember.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员个人信息界面
 */
public final class MemberProfileFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Created lazily by getApi and shared by every request this fragment sends.
	 */
	private MemberApi api;
	private MyImageView avatarView;
	/**
	 * Camera output location from LinkOpener.takePhoto; saved in onSaveInstanceState and restored
	 * in onActivityCreated so a 501 result can still find the image after the fragment is
	 * recreated, and cleared once a 503 result arrives.
	 */
	private Uri photoUri;
	private TextView spaceUsedText, expireText;
	private ProgressBar spaceProgress;
	private LinearLayout editProfileLayout;
	private TextView bookCountText;
	private TextView photoCountText;
	private TextView followerCountText;
	private TextView followingCountText;
	private View albumButton;
	private View likeButton;
    private View followingButton;
    private View followerButton;
	
	// 是否正在请求刷新个人信息（状态、书总数...）
	private boolean refreshing = false;

    @Override
    protected final int getLayoutResId() {
        return R.layout.member_fragment_profile;
    }

    /**
     * Only the space-purchased action is handled; its "purchase_result" extra must be a JSON
     * string in the same shape as the cached "member_space" value, and a parse failure is only
     * logged.
     */
    @Override
    protected final void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.galnovio.wonderfie.action.space.purchased".equals(action)) {
            String data = intent.getExtras().getString("purchase_result");
            try {
                updateSpaceInfo(new JSONObject(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the single action that onBroadcastReceived reacts to.
     */
    @Override
    protected final void setupIntentFilter(IntentFilter filter) {
        addAction("com.galnovio.wonderfie.action.space.purchased", filter);
    }

    @Override
	public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if(savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
        avatarView = (MyImageView) getView().findViewById(R.id.iv_avatar);
        // A 100 dp radius, converted to pixels for this screen, is applied to all four corners to
        // round the avatar.
        int s = DensityUtil.dpToPx(getActivity(), 100.0F);
		avatarView.setCornerRadii(s, s, s, s);
		
		getView().findViewById(R.id.btn_back).setOnClickListener(this);
		getView().findViewById(R.id.layout_name).setOnClickListener(this);
		getView().findViewById(R.id.layout_avatar).setOnClickListener(this);
        getView().findViewById(R.id.layout_msg_settings).setOnClickListener(this);
		
        editProfileLayout = (LinearLayout) getView().findViewById(R.id.layout_password);
		editProfileLayout.setOnClickListener(this);
		
		getView().findViewById(R.id.btn_buy_space).setOnClickListener(this);

		getView().findViewById(R.id.btn_logout).setOnClickListener(this);
		
		bookCountText = (TextView) getView().findViewById(R.id.tv_book_count);
		photoCountText = (TextView) getView().findViewById(R.id.tv_photo_count);
		followerCountText = (TextView) getView().findViewById(R.id.tv_follower_count);
		followingCountText = (TextView) getView().findViewById(R.id.tv_following_count);
        albumButton = getView().findViewById(R.id.layout_album);
        likeButton = getView().findViewById(R.id.layout_like);
        followingButton = getView().findViewById(R.id.layout_following);
        followerButton = getView().findViewById(R.id.layout_follower);
        albumButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        followingButton.setOnClickListener(this);
        followerButton.setOnClickListener(this);
		
        // Every step below shares one try block, so an exception at any step is logged and all
        // later steps, including the space setup and request, are skipped.
        try {
            // The password row is hidden for third-party logins.
            if (MemberManager.getInstance().isThirdPartyLogin()) {
                editProfileLayout.setVisibility(View.GONE);
            }
            setNickname(MemberManager.getInstance().getInfo("name"));

            // 显示头像
            LoginFeatures.loadCurrentUserPhoto(avatarView);

            // 显示第三方登录图标
            ImageView imageView = (ImageView) getView().findViewById(R.id.iv_login_type);
            // Default icon for the app's own login type; it is also kept when the login type
            // matches none of the providers below.
            int resId = R.drawable.member_ic_login_swonderfie;
            String currLoginType = MemberManager.getInstance().getLoginType();
            if(!currLoginType.equalsIgnoreCase(MemberManager.TYPE_WONDERFIE)) {
                if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_FACEBOOK)) {
                    resId = R.drawable.member_ic_login_sfb;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_GOOGLE_PLUS)) {
                    resId = R.drawable.member_ic_login_sgplus;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_QQ)) {
                    resId = R.drawable.member_ic_login_sqq;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_SINA)) {
                    resId = R.drawable.member_ic_login_ssina;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_TWITTER)) {
                    resId = R.drawable.member_ic_login_stw;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_INSTAGRAM)) {
                    resId = R.drawable.member_ic_login_sinstagram;

                } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_WECHAT)) {
                    resId = R.drawable.member_ic_login_swechat;
                }
            }
            imageView.setImageResource(resId);
			
			// 空间使用情况
			spaceUsedText = (TextView) getView().findViewById(R.id.tv_space_used);
			expireText = (TextView) getView().findViewById(R.id.tv_space_expire);
			spaceProgress = (ProgressBar) getView().findViewById(R.id.pb_space);
			// Shows the label with an empty value until space data is available.
			spaceUsedText.setText(getString(R.string.wf_member_space_used, ""));
            // 先从本地读取
            SharedPreferences sp = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
            // Cached JSON from an earlier fetch is painted first, so the display is filled while
            // the request is still running.
            String spaceInfo = sp.getString("member_space", "");
            if (!TextUtils.isEmpty(spaceInfo)) {
                try {
                    updateSpaceInfo(new JSONObject(spaceInfo));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
			RequestParams params = new RequestParams();
			params.setAsync(true);
            // On success the listener re-reads the cached "member_space" preference rather than
            // reading the task result, so the display changes only if that preference holds data;
            // errors are only logged.
            getApi().execute(MemberApi.SPACE, params, new ResultListener() {
                @Override
                public void onResult(TaskResult taskResult) {
                    if(!taskResult.isError()) {
                        String info = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).getString("member_space", "");
                        if (!TextUtils.isEmpty(info)) {
                            try {
                                updateSpaceInfo(new JSONObject(info));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.debug(MemberProfileFragment.class, taskResult.getMessage());
                    }
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void setNickname(String name) {
        ((TextView) getView().findViewById(R.id.tv_name)).setText(name);
        ((TextView) getView().findViewById(R.id.tv_title_name)).setText(name);
    }

    /**
     * Fills the expiry label, the used/limit text and the progress bar from one storage JSON
     * object; a missing or malformed field throws, and the catch below skips the rest of the
     * update.
     */
    private void updateSpaceInfo(JSONObject json) {
        // Locks on expireText, serializing updates that come from the cache, the SPACE callback
        // and the purchase broadcast; it needs the views bound in onActivityCreated.
        synchronized (expireText) {
            try {
                String expire = DensityUtil.optString(json, "expire", "");
                // An expire value containing "2099" leaves the expiry label as it is.
                if (!expire.contains("2099")) {
                    expireText.setText(getString(R.string.wf_member_space_expired, expire));
                }
                // StorageUsed is a byte count carried as a string, while StorageGb is a number in
                // gigabytes.
                long used = Long.valueOf(json.getString("StorageUsed"));
                double limit = json.getDouble("StorageGb"); // 单位：Gb
                String unit = "B";
                float f = used;
                // Divides by 1024 while the value stays above 1024, up to G; the tests are strict,
                // so exactly 1024 bytes stays in B and shows as 1024.0B. Example: 1536 bytes gives
                // 1.5 K, and 3145728 bytes gives 3072 K, then 3 M.
                if (used > 1024) {
                    f = f / 1024;
                    unit = "K";
                    if (f > 1024) {
                        f = f / 1024;
                        unit = "M";
                    }
                    if (f > 1024) {
                        f = f / 1024;
                        unit = "G";
                    }
                }
                DecimalFormat df = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
                // Formatting with "#.#" and parsing back rounds to at most one decimal, so "1.25"
                // comes out as about 1.2. DecimalFormat uses US symbols, so the decimal separator
                // is always a dot that parseFloat accepts.
                float used1 = Float.parseFloat(df.format(f));
                // Percentage of the limit after turning gigabytes into bytes, cut down by the int
                // cast; e.g. 1610612736 bytes used of a 5 GB limit gives 30.
                int progress = (int) (100.0F * used / (limit * 1024 * 1024 * 1024));
                Logger.debug(getClass(), "progress:" + progress);
                // The float and double print with Java's default toString, so 1536 bytes used with
                // StorageGb 2 shows "1.5K/2.0G".
                spaceUsedText.setText(getString(R.string.wf_member_space_used, used1 + unit + "/" + limit + "G"));
                spaceProgress.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Lazily creates one MemberApi on the hosting activity and returns that same instance on later
	 * calls.
	 */
	final MemberApi getApi() {
		if(this.api==null) {
			this.api = new MemberApi(getActivity());
		}
		
		return this.api;
	}
	
	/**
	 * Stores the Uri returned by LinkOpener.takePhoto so onActivityResult can crop from it on
	 * result 501.
	 */
	final void prepareCamera() {
		photoUri = LinkOpener.takePhoto(this);
	}
	
	private File tempPhotoFile;	
	/**
	 * Creates a new empty file in the app's external cache directory as the crop target and keeps
	 * it in tempPhotoFile for the 503 result; returns null if the file cannot be created.
	 */
	private Uri createTempPhotoUri() {
		Uri ret = null;
		try {
			// Cleared first so a failed create leaves null instead of the previous file.
			tempPhotoFile = null;
			tempPhotoFile = File.createTempFile("345", "", WFApp.getInstance().getExternalCacheDir());
			ret = Uri.fromFile(tempPhotoFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	@Override
	public final void onClick(View view) {
		// Each clickable row and button registered in onActivityCreated is dispatched by view id
		// below.
		int vid = view.getId();
		if (vid == R.id.btn_back) {
			getActivity().finish();
			
		} else if (vid == R.id.layout_name) {
			// Nickname editor prefilled with the current name, cursor at its end; only its OK or
			// Cancel button closes it.
			final MessageDialog2 dialog = new MessageDialog2(getActivity());
			
			final EditText editText = new EditText(getActivity());
			String oldNickname = MemberManager.getInstance().getInfo("name");
			editText.setText(oldNickname);
			editText.setSelection(oldNickname.length());
			
			dialog.setContent(editText);
			dialog.setCancelable(false);
			dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String nickname = editText.getText().toString();
					// An empty nickname sends nothing; both name labels change only after the
					// server accepts the new name, and a failure shows a toast with the server
					// message.
					if(nickname.length()>0) {
						Bundle bundle = new Bundle();
						bundle.putString("name", nickname);
						RequestParams params = new RequestParams(bundle);
						params.setAsync(true);
						params.setShowLoading(true);
						getApi().execute(MemberApi.UPDATE_NAME, params, new ResultListener() {
							@Override
							public void onResult(TaskResult result) {
								if(result.isError()) {
									Toast.makeText(getActivity(), getString(R.string.wf_member_update_failed)+":"+result.getMessage(), Toast.LENGTH_SHORT).show();
								} else {
									setNickname(nickname);
								}
							}
						});
					}
				}
			});
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
			
		} else if (vid == R.id.layout_avatar) {
			// The index order matters: which 0 opens the gallery picker with code 500, which 1 the
			// camera.
			final String[] options = new String[2];
			options[0] = getString(R.string.wf_member_selectphoto_fromalbum);
			options[1] = getString(R.string.wf_member_selectphoto_takephoto);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.wf_member_head_chg));
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent getintent = new Intent(Intent.ACTION_PICK);
                        getintent.setType("image/*");
                        startActivityForResult(getintent, 500);
					} else if (which == 1) {
                        // Without the camera permission it is requested with code 1000, and
                        // onRequestPermissionsResult starts the camera once the permission is
                        // held.
                        if (PermissionHelper.hasPermission(getActivity(), "android.permission.CAMERA")) {
                            prepareCamera();
                        } else {
                            requestPermissions(new String[]{"android.permission.CAMERA"}, 1000);
                        }
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
		} else if (vid == R.id.layout_password) { // 修改密码
			// Password dialog: a request is sent only when the new password is not empty and
			// equals its repeat; a mismatch shows a hint, and the old password is sent as typed
			// without a local check.
			final MessageDialog2 dialog = new MessageDialog2(getActivity());
			dialog.setCancelable(false);
			
			final View content = LayoutInflater.from(getActivity()).inflate(R.layout.member_dialog_password, null);
			final EditText mPreviousPwdEditText = (EditText) content.findViewById(R.id.et_old_password);		// 旧密码
			final EditText mePwdEditText = (EditText) content.findViewById(R.id.et_new_password);				// 新密码
			final EditText mePwdEditTextRepeat = (EditText) content.findViewById(R.id.et_repeat_password);	// 确认新密码
			final TextView mePwdHintTextView = (TextView) content.findViewById(R.id.tv_password_hint);
			final ProgressBar pb = (ProgressBar)content.findViewById(R.id.pb_password);
			
			dialog.setContent(content);
			dialog.setPositiveButton(android.R.string.ok, 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String mPre = mPreviousPwdEditText.getText().toString();
							String mPwd = mePwdEditText.getText().toString(); 
							String mPwdRepeat = mePwdEditTextRepeat.getText().toString();
							
							if(TextUtils.isEmpty(mPwd)==false) {
								if(mPwd.equals(mPwdRepeat)==false) {
									mePwdHintTextView.setText(R.string.wf_member_set_repeat_pwd_error);
								} else {
									mePwdHintTextView.setText("");

									// 设置密码
									setPassword(mPre, mPwd);										
								}
							}
						}

						/**
						 * 向后台提交新密码
						 */
						private void setPassword(String mPre, String mPwd) {
							Bundle bundle = new Bundle();
							bundle.putString("oldpasswd", mPre);
							bundle.putString("passwd", mPwd);
							RequestParams params = new RequestParams(bundle);
							params.setAsync(true);
							
							// The progress bar stays visible until the request returns; a server
							// error is shown in the hint line and keeps the dialog open, while
							// success dismisses it.
							pb.setVisibility(View.VISIBLE);
							
							getApi().execute(MemberApi.CHANGE_PASSWORD, params, new ResultListener() {
								@Override
								public void onResult(TaskResult result) {
									pb.setVisibility(View.GONE);
									if (result.isError()) {
										mePwdHintTextView.setText(result.getMessage());
									} else {
										dialog.dismiss();
									}
								}
							});
						}
					}, false);
			
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.show();
			
		} else if (vid == R.id.btn_buy_space) {
            trackEvent(R.string.ga_member_profile_buyspace);
			openActivity(null, WFPaymentActivity.class);

		} else if (vid == R.id.btn_logout) {
            // The cast requires the host activity to be MemberProfileActivity.
            MemberProfileActivity activity = (MemberProfileActivity) getActivity();
            ActionCallback finishCallback = new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    getActivity().finish();
                }
            };
            // Session and member state are cleared first; the branches below then remove the saved
            // tokens for the login type that getLoginType reports from the "data" preferences, and
            // the activity is finished at the end.
            MemberSession.clear();
            MemberManager.getInstance().logout();
            new ProviderLoginManager(activity);
            ActionCallback facebookLogoutCallback = new ActionCallback() {
                @Override
                public void onAction(Message message) {
                }
            };
            String currLoginType = MemberManager.getInstance().getLoginType();
            if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_FACEBOOK)) {
                facebookLogoutCallback.onAction(null);
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_GOOGLE_PLUS)) {
                new GooglePlusLogin();
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_QQ)) {
                new QqLogin();
                SharedPreferences.Editor editor = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                editor.remove("qq_logininfo");
                editor.commit();
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_SINA)) {
                new SinaLogin();
                SharedPreferences.Editor editor = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                editor.remove("sina_uid");
                editor.remove("sina_token");
                editor.remove("sina_expiresTime");
                editor.commit();
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_TWITTER)) {
                new TwitterLogin();
                SharedPreferences.Editor editor = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                editor.remove("twitter_Token");
                editor.remove("twitter_TokenSecret");
                editor.commit();
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_INSTAGRAM)) {
                new InstagramLogin();
                SharedPreferences.Editor editor = WFApp.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                editor.remove("Instagram_Token");
                editor.commit();
            } else if (currLoginType.equalsIgnoreCase(MemberManager.TYPE_WECHAT)) {
            }
            // Runs finishCallback directly, which closes the host activity.
            finishCallback.onAction(null);

		} else if (vid == R.id.layout_following) {
			ActivityArgs args = new ActivityArgs();
			Bundle b = new Bundle();
			// The following, follower and album screens receive the current user under the "user"
			// key.
			b.putParcelable("user", User.getCurrentUser());
			args.setExtras(b);
			openActivity(args, UserFollowingActivity.class);

		} else if (vid == R.id.layout_follower) {
			ActivityArgs args = new ActivityArgs();
			Bundle b = new Bundle();
			b.putParcelable("user", User.getCurrentUser());
			args.setExtras(b);
			openActivity(args, UserFollowerActivity.class);

		} else if (vid == R.id.layout_like) {
			// The like list and message settings screens are opened by class-name string with no
			// extras.
			openActivity(null, "com.galnovio.wonderfie.book.gui.BookLikeListActivity");

		} else if (vid == R.id.layout_album) {
			ActivityArgs args = new ActivityArgs();
			Bundle b = new Bundle();
			b.putParcelable("user", User.getCurrentUser());
			args.setExtras(b);
			openActivity(args, "com.galnovio.wonderfie.book.gui.UserAlbumActivity");

        } else if (vid == R.id.layout_msg_settings) {
            openActivity(null, "com.galnovio.wonderfiemsg.gui.MsgSettingsActivity");
        }
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Checks the permission again instead of reading grantResults, so the camera starts only
        // if the permission is held now.
        if (requestCode == 1000 && PermissionHelper.hasPermission(getActivity(), "android.permission.CAMERA")) {
            prepareCamera();
        }
    }
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 500) {
                // Result 500 is the gallery pick started in onClick; the chosen image Uri is
                // cropped into a new temp file.
                LinkOpener.cropPhoto(getActivity(), data.getData(), createTempPhotoUri());

			} else if (requestCode == 501) {
                // The camera image stored in photoUri is cropped into a new temp file.
                LinkOpener.cropPhoto(getActivity(), photoUri, createTempPhotoUri());

			} else if (requestCode == 503) {
				try {
					// photoUri is cleared because the image to upload is now read from
					// tempPhotoFile.
					photoUri = null;
					// The decoded bitmap is uploaded; on success it is shown in the avatar and a
					// member_updatephoto broadcast is sent. Any exception here, such as a null
					// tempPhotoFile, is caught and nothing is uploaded.
					final Bitmap bmp = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath());
					
					RequestParams params = new RequestParams(bmp);
					params.setAsync(true);
					params.setShowLoading(true);
					getApi().execute(MemberApi.UPDATE_PHOTO, params, new ResultListener() {
						@Override
						public void onResult(TaskResult result) {
							if(result.isError()) {
								Toast.makeText(getActivity(), getString(R.string.wf_member_update_failed)+":"+result.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								avatarView.setImageBitmap(bmp);
                                WFApp.getInstance().sendBroadcastAction("com.galnovio.wonderfie.action.member_updatephoto", null);
							}
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Every resume repaints the stored stats and may start a new sync.
		refreshProfile(); // 刷新个人信息
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Saves the pending camera Uri before the base class writes its own state.
		outState.putParcelable("photoUri", photoUri);

		super.onSaveInstanceState(outState);
		
		Logger.debug(this.getClass(), "onSaveInstanceState");
	}
	
	/**
	 * Paints counts from the local store, then syncs in the background and calls itself again on
	 * the UI thread to repaint from the updated store.
	 */
	private void refreshProfile() {
		// 本地刷新
		UserStats user = new UserStatsStore().find(MemberManager.getInstance().getUserId());
		// With no stored stats for this user, the four counts keep whatever they showed before.
		if(user != null) {
			bookCountText.setText(String.valueOf(user.getBookCount()));
			followingCountText.setText(String.valueOf(user.getFollowingCount()));
			followerCountText.setText(String.valueOf(user.getFollowerCount()));
			photoCountText.setText(String.valueOf(user.getPhotoCount()));
		}
		
		// 后台刷新
		if (refreshing == false) {
			refreshing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserStatsStore memberOperate = new UserStatsStore();
					// The sync runs on the worker thread; the repaint is posted only when sync
					// reports a record and the fragment still has an activity.
					boolean isFound = memberOperate.sync((BaseActivity) getActivity(), MemberManager.getInstance().getUserId());
					if(isFound && getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProfile();
							}
						});
					}
					refreshing = false;
				}
			}).start();
		}
	}
}
