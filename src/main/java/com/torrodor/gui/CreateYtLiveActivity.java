/*
 * Runs a three-panel flow that picks a Google account, collects a broadcast title and privacy
 * choice, and then creates a YouTube live broadcast with a bound RTMP stream. The filled-in
 * LiveActionYt goes back to the calling activity. Each call of onLiveReady renders the panel
 * chosen by pendingStep, and switchPanel makes it visible while hiding the panel for currentStep.
 * The signed-in account lives in the "GwLiveGooglePlusAccount" preferences: step 0 reads it,
 * applyRotation writes it and the re-login button clears it, so a saved account skips straight to
 * the details panel. startBroadcast runs CreateBroadcastTask off the UI thread; on success
 * returnResult finishes the activity, and on failure onCancelled shows an error or starts an auth
 * recovery that retries through onActivityResult.
 */
package com.torrodor.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.plus.model.people.Person;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.torrodor.live.LiveActionYt;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.ImageLoader;
import com.galnovio.wonderfie.image.LinkOpener;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.social.google.ProviderLoginManager;
import com.galnovio.wonderfie.member.social.google.ShareResultHandler;
import com.galnovio.wonderfie.view.MyImageView;

import java.util.Arrays;

/**
 * Builds on CreateLiveBaseActivity, using its contentLayout, handler and dialog helpers; each
 * panel is inflated once into contentLayout and afterwards only toggled between VISIBLE and GONE.
 */
public class CreateYtLiveActivity extends CreateLiveBaseActivity {
    
    // Scopes for app to request authorization of google account.
    private static final String[] scopes = { YouTubeScopes.YOUTUBE, YouTubeScopes.YOUTUBE_FORCE_SSL };
    
    /**
     * Step whose panel is visible now, with 0 for account, 1 for profile and 2 for details;
     * switchPanel copies pendingStep into it once the requested panel is shown.
     */
    private short currentStep = 0;
    /**
     * Step to render on the next onLiveReady call; every caller sets it before calling onLiveReady
     * so the switch picks the new panel.
     */
    short pendingStep = 0;
    
    /**
     * Google sign-in helper; this activity forwards its activity results and permission results so
     * the helper's own requests can complete.
     */
    ShareResultHandler accountHelper = new ShareResultHandler();
    
 // account
    private View accountView;
    private View profileView;
    private TextView nameText;
    private MyImageView photoView;
    private View detailsView;
    
    /**
     * Account identity comes either from the saved preferences or from the sign-in helper;
     * startBroadcast hands accountName to both the credential and the live action.
     */
    private String accountName;
    private String displayName;
    private String photoUrl;
        
    // live
    LiveActionYt liveAction;
    
    // Basic Info
    EditText titleEdit;
    
    /**
     * Created on the first startBroadcast and reused by later retries; only its selected account
     * name is refreshed on each call.
     */
    private GoogleAccountCredential credential;
    
    @Override
    protected final void onLiveReady() {
        // The live action is created once, so the privacy choice and the broadcast details it
        // collects survive panel changes and retries.
        if (liveAction == null) {
            liveAction = new LiveActionYt();
            liveAction.setHandler(handler);
        }
        
        switch (pendingStep) {
        case 0:
            // A missing or empty saved account name keeps the flow on the sign-in panel; any
            // stored name jumps to step 2 without inflating this panel at all.
            SharedPreferences sp = WFApp.getInstance().getSharedPreferences("GwLiveGooglePlusAccount", Context.MODE_PRIVATE);
            accountName = sp.getString("accountName", null);
            displayName = sp.getString("name", null);
            photoUrl = sp.getString("photo", null);
            
            if (!TextUtils.isEmpty(accountName)) { // login before
                // The recursion ends at once because case 2 never calls onLiveReady again.
                pendingStep = 2;
                onLiveReady();
                return;
            }
            
            if (accountView == null) {
                // Inflation and listener setup run only the first time; later visits to step 0
                // just call switchPanel.
                accountView = LayoutInflater.from(this).inflate(R.layout.gw_live_yt_account, contentLayout, false);
                contentLayout.addView(accountView);
                
                // header
                accountView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        exitActivity();
                    }
                });
                
                // login button
                accountView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The callback runs after the helper finishes its Google sign-in, then
                        // decides whether a member login must also happen.
                        accountHelper.requestLogin(CreateYtLiveActivity.this, new ActionCallback() {
                            
                            @Override
                            public void onAction(Message msg) {
                                // A member login is needed only when the login feature is on and
                                // no member is signed in; otherwise the Google account is stored
                                // right away.
                                if (LoginFeatures.isEnabled() // need login
                                        && !MemberManager.getInstance().isLoggedIn()) { // need member
                                    WFApp.getInstance().showLoading(CreateYtLiveActivity.this, null);
                                    // The provider login runs on a worker thread, and its result
                                    // is posted back through handler so the dialogs and panel
                                    // changes happen on the UI thread.
                                    new Thread(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            final TaskResult result = new ProviderLoginManager(CreateYtLiveActivity.this).login(accountHelper);
                                            handler.post(new Runnable() {
                                                
                                                @Override
                                                public void run() {
                                                    WFApp.getInstance().dismissLoading();
                                                    if (result.isSuccess()) {
                                                        // The success message shows for 1000 ms while
                                                        // applyRotation saves the account and moves to the
                                                        // details panel.
                                                        showTipDialog(result.getMessage(), 1000);
                                                        applyRotation();
                                                    } else {
                                                        // onAccountFailed still goes on through
                                                        // applyRotation, so a failed member login does not
                                                        // stop the YouTube flow.
                                                        onAccountFailed();
                                                    }
                                                }
                                            });
                                        }
                                    }).start();
                                    
                                } else {
                                    applyRotation();
                                }
                            }
                        });
                    }
                });
            }
            
            switchPanel(accountView);
            break;
        case 1:
            if (profileView == null) {
                profileView = LayoutInflater.from(this).inflate(R.layout.gw_live_yt_profile, contentLayout, false);
                contentLayout.addView(profileView);
                
                // header
                profileView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        exitActivity();
                    }
                });
                
                nameText = (TextView) profileView.findViewById(android.R.id.text1);
                photoView = (MyImageView) profileView.findViewById(R.id.avatar);
                // Measuring with unspecified specs gives the avatar a width before layout; half
                // that width as the corner radius makes it round, so a 96 px wide view gets radius
                // 48.
                photoView.measure(0, 0);
                photoView.setCornerRadius(photoView.getMeasuredWidth() / 2);
                
                // 确认
                profileView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Confirming keeps the saved account and goes on to the details panel.
                        pendingStep = 2;
                        onLiveReady();
                    }
                });;
                
                // 重新登录
                profileView.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WFApp app = WFApp.getInstance();
                        SharedPreferences sp = app.getSharedPreferences("GwLiveGooglePlusAccount", Context.MODE_PRIVATE);
                        // With all three keys removed, step 0 finds no account name and shows the
                        // sign-in panel again.
                        sp.edit().remove("accountName").remove("name").remove("photo").apply();
                        pendingStep = 0;
                        onLiveReady();
                    }
                });
            }
            
            nameText.setText(displayName);
            // The saved photo URL may be an empty string when the profile had no image.
            new ImageLoader().displayImage(photoUrl, photoView);
            
            switchPanel(profileView);
            break;
        case 2:
            if (detailsView == null) {
                detailsView = LayoutInflater.from(this).inflate(R.layout.gw_live_yt_detail, contentLayout, false);
                contentLayout.addView(detailsView);
                
                // header
                detailsView.findViewById(android.R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        exitActivity();
                    }
                });

                // 继续
                detailsView.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title check and the API calls all happen in startBroadcast.
                        startBroadcast();
                    }
                });
                
                // privacy
                detailsView.findViewById(R.id.privacy_public).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Privacy codes are 0 for public, 1 for unlisted and 2 for private; each
                        // click stores its code in liveAction and then refreshes the check marks.
                        liveAction.setPrivacy(0);
                        startDeviceScan();
                    }
                });
                detailsView.findViewById(R.id.privacy_unlisted).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        liveAction.setPrivacy(1);
                        startDeviceScan();
                    }
                });
                detailsView.findViewById(R.id.privacy_private).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        liveAction.setPrivacy(2);
                        startDeviceScan();
                    }
                });
                // Check-mark views for the three privacy rows; startDeviceScan reads them, so it
                // can run only after this panel has been inflated.
                publicOption = detailsView.findViewById(R.id.privacy_public_check);
                privateOption = detailsView.findViewById(R.id.privacy_private_check);
                unlistedOption = detailsView.findViewById(R.id.privacy_unlisted_check);
                
                // title
                titleEdit = (EditText) detailsView.findViewById(android.R.id.edit);
                titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                        // Done on the keyboard, or the Enter key, hides the soft keyboard and
                        // drops focus; returning true marks the action as handled.
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            InputMethodManager imm = (InputMethodManager) CreateYtLiveActivity.this
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                view.clearFocus();
                            }
                            return true;
                        }
                        return false;
                    }
                });
                titleEdit.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    public void afterTextChanged(Editable s) {
                        if (s == null)
                            return;
                        final String input = s.toString();
                        // Newlines are stripped so the title stays on one line. The setText call
                        // fires this watcher again, but the new text has no newline, so it stops
                        // after one extra pass.
                        if (input.contains("\n")) {
                            final String _txt = input.replaceAll("\n", "");
                            titleEdit.setText(_txt);
                        }
                    }
                });
            }
            
            // Each time the details panel is shown, the check marks are synced to the privacy code
            // stored in liveAction.
            startDeviceScan();
            switchPanel(detailsView);
            break;
        }
    }
    
    // EVENT - BEGIN
    
    private View publicOption;
    private View privateOption;
    private View unlistedOption;
    /**
     * Clears all three marks and then selects the one matching liveAction's privacy code; a code
     * outside 0 to 2 leaves none selected.
     */
    final void startDeviceScan() {
        publicOption.setSelected(false);
        privateOption.setSelected(false);
        unlistedOption.setSelected(false);
        switch (liveAction.getPrivacy()) {
        case 0:
            publicOption.setSelected(true);
            break;
        case 1:
            unlistedOption.setSelected(true);
            break;
        case 2:
            privateOption.setSelected(true);
            break;
        }
    }
    
    /**
     * Checks the title, copies the account and title into the live action and starts the creation
     * task; onActivityResult calls it again after a successful recovery.
     */
    final void startBroadcast() {
        String title = titleEdit.getText().toString();
        // An empty title shows a tip for 1500 ms and puts focus back in the field, and no request
        // is sent.
        if (TextUtils.isEmpty(title)) {
            showTipDialog(getString(R.string.gw_live_yt_tip_no_title), 1500);
            titleEdit.requestFocus();
            return;
        }
        
        liveAction.setAccountName(accountName);
        // The title is stored as the event id; createBroadcast reads it back as the title of both
        // the broadcast and the stream.
        liveAction.setEventId(title);
        
        // Initialize credentials and service object.
        if (credential == null) {
            // Asks for both YouTube scopes and sets exponential back-off on the credential.
            credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(scopes))
                .setBackOff(new ExponentialBackOff());
        }
        credential.setSelectedAccountName(accountName);
        
        // create live event
        new CreateBroadcastTask(this, credential).execute();
    }
    
    // EVENT - END
    
    // PRIVATE - BEGIN
    
    private void switchPanel(View next) {
        // The target panel is always shown. When pendingStep equals currentStep nothing is hidden,
        // as when the details panel is shown again.
        next.setVisibility(View.VISIBLE);
        if (pendingStep == currentStep)
            return;
        
        View toHide = null;
        // Hides the panel for the current step. A step whose panel was never inflated leaves
        // toHide null; for example, going from 0 to 2 with a saved account hides nothing.
        switch (currentStep) {
        case 0:
            toHide = accountView;
            break;
            
        case 1:
            toHide = profileView;
            break;
            
        case 2:
            toHide = detailsView;
            break;
        }
        if (toHide != null) {
            toHide.setVisibility(View.GONE);
        }
        
        currentStep = pendingStep;
    }
    
    /**
     * Reads the account name, display name and photo URL from the sign-in helper, saves them for
     * later launches and moves on to the details panel. photoUrl stays an empty string when the
     * profile has no image.
     */
    final void applyRotation() {
        accountName = accountHelper.getAccountName();
        Person person = accountHelper.getPerson();
        displayName = person.getDisplayName();
        photoUrl = "";
        if (person.getImage() != null) {
            photoUrl = person.getImage().getUrl();
        }
        
        // remember the signed-in account
        WFApp.getInstance().getSharedPreferences("GwLiveGooglePlusAccount", Context.MODE_PRIVATE).edit()
                .putString("accountName", accountName).putString("name", displayName)
                .putString("photo", photoUrl).apply();
        
        pendingStep = 2;
        onLiveReady();
    }
    
    /**
     * After the base class has handled the failure, the flow still goes on through applyRotation
     * with whatever the helper holds.
     */
    @Override
    protected final void onAccountFailed() {
        super.onAccountFailed();
        
        applyRotation();
    }
    
    /**
     * Sends back the live action as the RESULT_OK extra, keyed by LiveActionYt's canonical class
     * name, and closes with no transition animation.
     */
    public final void returnResult() {
        WFApp app = WFApp.getInstance();
        Intent intent = new Intent();
        intent.putExtra(LiveActionYt.class.getCanonicalName(), liveAction);
        setResult(Activity.RESULT_OK, intent);
        finish();
        
        overridePendingTransition(0, 0);
    }

    /** An asynchronous task that handles the YouTube API call. Placing the API
     * calls in their own task ensures the UI stays responsive.
     */
    private final class CreateBroadcastTask extends AsyncTask<Object, Object, Object> {
        /**
         * The client is built in the constructor on the UI thread and used by the calls in
         * doInBackground.
         */
        private YouTube youtubeService = null;
        /**
         * createBroadcast sets it on failure, and onCancelled reads it to choose which message or
         * recovery to show.
         */
        private Exception lastError = null;
        private Context context;

        CreateBroadcastTask(Context context, GoogleAccountCredential credential) {
            this.context = context;

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

            // The root URL comes from the "Live"/"YouTubeRootUrl" config entry, and the
            // application name from the app's ApplicationInfo.
            youtubeService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential).setRootUrl(ConfigStore.getInstance().getValue("Live", "YouTubeRootUrl")).setApplicationName(
                    WFApp.getInstance().getApplicationInfo().name).build();
        }
        
        @Override
        protected void onPreExecute() {
            // The progress dialog stays up while the calls run; onPostExecute and onCancelled both
            // dismiss it.
            WFApp.getInstance().showProgressDialog(context, null, 0.0F, false, true);
        }

        /**
         * Makes three API calls in order: insert the broadcast, insert the stream, then bind the
         * two. The ids from the first two calls feed the bind, and each response is copied into
         * liveAction as it arrives. Any exception stops the chain, is stored in lastError and
         * cancels the task, so onCancelled reports it instead of onPostExecute.
         */
        private LiveBroadcast createBroadcast() {
            try {
                /**
                 * A. create a broadcast 
                 * B. create a stream
                 * C. bind the stream to the broadcast
                 */

                // A. create a broadcast
                LiveBroadcast broadcast = new LiveBroadcast();
                LiveBroadcastSnippet snippet = new LiveBroadcastSnippet();
                snippet.setTitle(liveAction.getEventId());
                // The scheduled start time is the moment of the request.
                snippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));
                broadcast.setSnippet(snippet);

                LiveBroadcastStatus status = new LiveBroadcastStatus();
                // LiveActionYt.privacyFromCode turns the stored 0 to 2 code into the status value
                // the API expects.
                status.setPrivacyStatus(LiveActionYt.privacyFromCode(liveAction.getPrivacy()));
                broadcast.setStatus(status);

                LiveBroadcast broadcastInsert = youtubeService.liveBroadcasts()
                        .insert("snippet,status,contentDetails", broadcast)
                        .execute();
                // The chat id is taken from the insert response because the request object has
                // none.
                liveAction.setLiveChatId(broadcastInsert.getSnippet().getLiveChatId());

                // B. create a stream
                LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
                streamSnippet.setTitle(liveAction.getEventId());

                CdnSettings cdnSettings = new CdnSettings();
                // Asks for variable resolution and frame rate with RTMP ingestion.
                cdnSettings.setResolution("variable");
                cdnSettings.setFrameRate("variable");
                cdnSettings.setIngestionType("rtmp");

                LiveStream stream = new LiveStream();
                stream.setKind("youtube#liveStream");
                stream.setSnippet(streamSnippet);
                stream.setCdn(cdnSettings);
                LiveStream streamInsert = youtubeService.liveStreams().insert("snippet,cdn", stream).execute();
                // The publish target is the ingestion address and stream name joined by a slash;
                // address A with name k gives A/k.
                liveAction.setDescription(
                        streamInsert.getCdn().getIngestionInfo().getIngestionAddress() + "/"
                                + streamInsert.getCdn().getIngestionInfo().getStreamName());

                // C. bind the stream to the broadcast
                YouTube.LiveBroadcasts.Bind liveBroadcastBind = youtubeService.liveBroadcasts()
                        .bind(broadcastInsert.getId(), "id,contentDetails");
                liveBroadcastBind.setStreamId(streamInsert.getId());
                broadcast = liveBroadcastBind.execute();
                // The title field gets the public watch-page address for the bound broadcast's id,
                // and the stream id is read back from the bind response's content details.
                liveAction.setTitle("https://www.youtube.com/watch?v=" + broadcast.getId());
                liveAction.setBroadcastId(broadcast.getId());
                liveAction.setStreamId(broadcast.getContentDetails().getBoundStreamId());
                
                // success
                return broadcast;

            } catch (Exception e) {
                e.printStackTrace();
                lastError = e;
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once
                // doInBackground returns.
                cancel(true);

                return null;
            }
        }

        protected Object doInBackground(Object... params) {
            return createBroadcast();
        }

        @Override
        protected void onPostExecute(Object result) {
            // This runs only when the task was not cancelled; the caller gets its result through
            // liveAction, not through the returned broadcast.
            WFApp.getInstance().dismissLoading();
            
            returnResult();
        }

        @Override
        protected void onCancelled() {
            WFApp.getInstance().dismissLoading();
            // How the error is handled depends on its type: a recoverable auth error starts its
            // consent screen, a JSON error gets a readable message, and anything else shows the
            // exception's message.
            if (lastError != null) {
                if (lastError instanceof GooglePlayServicesAvailabilityIOException) {
                    com.google.android.gms.common.b.a().a(CreateYtLiveActivity.this,
                            ((GooglePlayServicesAvailabilityIOException) lastError).getConnectionStatusCode()).show();
                } else if (lastError instanceof UserRecoverableAuthIOException) {
                    // The consent result comes back to onActivityResult under request 1001, and
                    // RESULT_OK there retries startBroadcast.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) lastError).getIntent(),
                            1001);
                    
                } else if (lastError instanceof GoogleJsonResponseException) {
                    final GoogleJsonResponseException gjError = (GoogleJsonResponseException) lastError;
                    
                    String message = null;
                    // Only a 403 whose message matches one of two known texts, ignoring case, gets
                    // a localized message and a dialog that opens a help page; every other JSON
                    // error falls through to a plain tip.
                    if (gjError.getDetails() != null && gjError.getDetails().getCode() == 403) {
                        final String _codeMsg = ((GoogleJsonResponseException) lastError).getDetails().getMessage();
                        if ("The user is not enabled for live streaming.".equalsIgnoreCase(_codeMsg)) {
                            message = getString(R.string.gw_live_yt_err_not_enabled);
                            
                        } else if ("The user is blocked from live streaming.".equalsIgnoreCase(_codeMsg)) {
                            message = getString(R.string.gw_live_yt_err_blocked);
                            
                        }
                    }
                    
                    if (message != null) {
                     // confirm dialog with customize buttons
                        showConfirmDialog(message, getString(R.string.gw_live_yt_go_auth)
                                , new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        LinkOpener.open(CreateYtLiveActivity.this, "https://support.google.com/youtube/answer/171664");
                                    }
                                }, getString(android.R.string.cancel), new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // nothing
                                    }
                                });
                        
                    } else {
                        // Uses the API's detail message first and falls back to the exception's
                        // own message.
                        String content = gjError.getDetails() != null ? gjError.getDetails().getMessage() : null;
                        if (content == null) {
                            content = lastError.getMessage();
                        }
                        showTipDialog(content, 1500);
                    }
                    
                } else {
                    showTipDialog(lastError.getMessage(), 1500);
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sign-in helper sees every result first, so its own request codes complete before the
        // retry checks below.
        super.onActivityResult(requestCode, resultCode, data);
        
        // let the login helper handle its own requests
        accountHelper.handleActivityResult(requestCode, resultCode);
        
        // start broadcast
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                startBroadcast();
            }
            
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                startBroadcast();
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Forwards permission results so the sign-in helper can finish any permission request it
        // made.
        accountHelper.handlePermissionResult(requestCode);
    }
    
    // PRIVATE - END
    
}
