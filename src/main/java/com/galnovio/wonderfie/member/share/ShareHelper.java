/*
 * Builds a share dialog listing the enabled services and sends either a local photo or a book link
 * to the one the user picks. A factory picks the mode. createPhotoShare installs a callback that
 * hands a loaded Bitmap to the activity's photo share. createBookShare keeps title, description,
 * picture and link, and installs a callback that hands over a link Bundle. show2 fills a
 * SimpleAdapter with item maps: wechat entries first, then the regional and primary groups in an
 * order chosen by region. A tap calls performShare, which branches on the item's "type" value and
 * logs an analytics event. The hosting activity must forward onActivityResult so sina and qq
 * shares started here get their results.
 */
package com.galnovio.wonderfie.member.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.analytics.Analytics;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfie.member.sns.share.QqShare;
import com.galnovio.wonderfie.member.sns.share.ShareResultHandler;
import com.galnovio.wonderfie.member.sns.share.SinaShare;
import com.galnovio.wonderfie.member.sns.share.TwitterShare;
import com.galnovio.wonderfie.member.sns.share.WeChatShare;
import com.galnovio.wonderfie.member.sns.share.WhatsAppShare;
import com.galnovio.wonderfiemember.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Share to FB, Line, weChat, sina weibo.
 * If the book sharing is needed, use: createBookShare
 * If the photo sharing is needed, use: createPhotoShare
 */
public final class ShareHelper {
    /**
     * Package-private so WeiboShareHandler can compare shareType against it.
     */
    static final int SHARE_TYPE_PHOTO = 1;
    private static final int SHARE_TYPE_BOOK = 0;
    /**
     * 1 is photo
     */
    int shareType = SHARE_TYPE_BOOK;
    /**
     * activity, imagePath, title and link are package-private because WeiboShareHandler reads them
     * directly.
     */
    Activity activity;
    private ShareResultHandler shareResultHandler;
    private String subject;
    String imagePath;
    String title;
    private String description;
    /**
     * Picture url for book shares, used by the fb bundle and the qq link share.
     */
    private String picture;
    String link;
    private SinaShare sinaShare;
    private QqShare qqShare;
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Backing list of the adapter; show2 clears and refills this same list so a reused adapter
     * sees the new items.
     */
    private List<Map<String, Object>> shareItems;
    /**
     * Set by the factories. It receives a Bitmap in photo mode and a Bundle in book mode, both
     * through Message.obj.
     */
    ActionCallback shareCallback;
    /**
     * Sent as the analytics action; each constructor sets it to its photo or book label.
     */
    private String analyticsLabel = "";
    private String tag;
    Dialog dialog;

    /**
     * Photo mode keeps only the image path; title, description, picture and link stay null.
     */
    private ShareHelper(Activity activity, String imagePath) {
        this.analyticsLabel = WFApp.getInstance().getString(R.string.ga_member_share_photo);
        this.activity = activity;
        this.imagePath = imagePath;
        shareType = SHARE_TYPE_PHOTO;
    }

    public static ShareHelper createPhotoShare(final MemberLoginBaseActivity activity,
                                               String imagePath) {
        ShareHelper sharer = new ShareHelper(activity, imagePath);
        // performShare calls this on its worker thread, so the activity's photo share receives the
        // Bitmap off the UI thread.
        sharer.shareCallback = new ActionCallback() {
            @Override
            public void onAction(Message message) {
                Bitmap bmp = (Bitmap) message.obj;
                activity.sharePhotoToFacebook(bmp);
            }
        };
        return sharer;
    }

    private ShareHelper(Activity activity, String title, String description, String picture,
                        String imagePath, String bookUrl, String webUrl) {
        this.analyticsLabel = WFApp.getInstance().getString(R.string.ga_member_share_book);
        this.shareType = SHARE_TYPE_BOOK;
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.picture = picture;
        this.imagePath = imagePath;
        // Only url-shaped paths are rewritten through resolvePath with webUrl; a plain file path
        // is kept as given.
        if (URLUtil.isValidUrl(this.imagePath)) {
            this.imagePath = FileUtils.resolvePath(webUrl, imagePath);
        }
        this.link = bookUrl;
    }

    public static ShareHelper createBookShare(final MemberLoginBaseActivity activity, String title,
                                              String description, String picture, String imagePath,
                                              String link, String webUrl) {
        ShareHelper sharer = new ShareHelper(activity, title, description, picture, imagePath, link, webUrl);
        // Hands the bundle built in performShare straight to the activity's link share.
        sharer.shareCallback = new ActionCallback() {
            @Override
            public void onAction(Message message) {
                activity.shareLinkToFacebook((Bundle) message.obj);
            }
        };
        return sharer;
    }

    /**
     * Appends, in this order and each only when enabled: fb, line (always), instagram (photo
     * only), twitter and whatsapp. Returns the same list it was given.
     */
    private List<Map<String, Object>> addPrimaryItems(List<Map<String, Object>> shareItems) {
        if (LoginFeatures.isFacebookEnabled()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_fb);
            map.put("name", activity.getString(R.string.wf_member_share_fb));
            map.put("type", "fb");
            shareItems.add(map);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.drawable.share_line);
        map.put("name", activity.getString(R.string.wf_member_share_line));
        map.put("type", "line");
        shareItems.add(map);

        if (shareType == SHARE_TYPE_PHOTO) {
            map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_instagram);
            map.put("name", activity.getString(R.string.wf_member_share_instagram));
            map.put("type", "instagram");
            shareItems.add(map);
        }

        if (LoginFeatures.isTwitterEnabled()) {
            map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_twitter);
            map.put("name", activity.getString(R.string.wf_member_share_twitter));
            map.put("type", "twitter");
            shareItems.add(map);
        }

        // WhatsApp is shown unless disabled in the config
        boolean isWhatsappEnable = !"false".equalsIgnoreCase(ConfigStore.getInstance().getValue(
                "WhatsApp", "enable"
        ));
        if (isWhatsappEnable) {
            map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_whatsapp);
            map.put("name", activity.getString(R.string.wf_member_share_whatsapp));
            map.put("type", "whatsapp");
            shareItems.add(map);
        }
        return shareItems;
    }

    /**
     * Appends sina and qq when each is enabled; qzone follows qq only for book shares.
     */
    private List<Map<String, Object>> addRegionalItems(List<Map<String, Object>> shareItems) {
        if (LoginFeatures.isSinaEnabled()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_sina);
            map.put("name", activity.getString(R.string.wf_member_share_sina));
            map.put("type", "sina");
            shareItems.add(map);
        }

        if (LoginFeatures.isQqEnabled()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.share_qq);
            map.put("name", activity.getString(R.string.wf_member_share_qq));
            map.put("type", "qq");
            shareItems.add(map);
            if (shareType != SHARE_TYPE_PHOTO) {
                map = new HashMap<String, Object>();
                map.put("img", R.drawable.share_qzone);
                map.put("name", activity.getString(R.string.wf_member_share_qzone));
                map.put("type", "qzone");
                shareItems.add(map);
            }
        }
        return shareItems;
    }

    /**
     * Scans the installed packages first, so a missing app shows an error dialog instead of firing
     * an intent nothing can handle.
     */
    private void shareToLine() {
        List<ApplicationInfo> packages;
        boolean isInstalled = false;
        PackageManager pm = activity.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("jp.naver.line.android")) {
                isInstalled = true;
                break;
            }
        }
        if (isInstalled) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Photo mode sends the local file as a stream; book mode sends the description and
                // link as plain text.
                if (shareType == SHARE_TYPE_PHOTO) {
                    Uri imageUri = getImageUri();
                    if (imageUri != null) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                } else {
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                }
                PackageManager packageManager = activity.getPackageManager();
                // Looks through the resolved targets for the chat-picker activity, matching the
                // known class name or any name containing SelectChat, and pins the intent to it.
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                boolean hasOfficialIntent = false;
                for (int i = 0; i < list.size(); ++i) {
                    if ("jp.naver.line.android".equals(list.get(i).activityInfo.packageName)
                            && ("jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity".
                            equals(list.get(i).activityInfo.name)
                            || list.get(i).activityInfo.name.contains("SelectChat"))) {
                        intent.setClassName(list.get(i).activityInfo.packageName
                                , list.get(i).activityInfo.name);
                        hasOfficialIntent = true;
                        break;
                    }
                }
                // With no match, the known class name is set anyway. If that class does not exist,
                // startActivity throws and the catch below swallows it.
                if (!hasOfficialIntent) {
                    intent.setClassName("jp.naver.line.android"
                            , "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorDialog(activity.getString(R.string.wf_member_share_line_error));
        }
    }

    /**
     * Returns a file uri for the local image.
     */
    private Uri getImageUri() {
        // The path is used as given; Uri.fromFile does not check that the file exists.
        Logger.debug(getClass(), "m_localImage:" + imagePath);
        return Uri.fromFile(new File(imagePath));
    }

    /**
     * Forwards results to whichever share objects are set; sinaShare and qqShare stay null until
     * their service is chosen in performShare.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sinaShare != null) {
            sinaShare.onActivityResult(requestCode, resultCode, data);
        }
        if (shareResultHandler != null) {
            shareResultHandler.onActivityResult(requestCode, resultCode);
        }
        if (qqShare != null) {
            qqShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates a new Dialog on each call. Its width is 60% of the screen, e.g. 648px on a 1080px
     * wide screen, and its height wraps the list.
     */
    public final void show2() {
        dialog = new Dialog(activity, R.style.ShareDialog);
        LayoutInflater inflater2 = LayoutInflater.from(activity);
        View view = inflater2.inflate(R.layout.share_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (ScreenUtils.getScreenWidth(activity) * 0.6)
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = (ListView) view.findViewById(R.id.lv_share);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performShare(position);
            }
        });

        // Built fresh on each call, then copied into the adapter's backing list.
        List<Map<String, Object>> shareItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = null;

        if (LoginFeatures.isWeChatEnabled()) {
            if (LoginFeatures.isWeChatEnabled()) {
                map = new HashMap<String, Object>();
                map.put("img", R.drawable.share_wechat);
                map.put("name", activity.getString(R.string.wf_member_share_wechat));
                map.put("type", "wechat");
                shareItems.add(map);
                map = new HashMap<String, Object>();
                map.put("img", R.drawable.share_wechat_group);
                map.put("name", activity.getString(R.string.wf_member_share_wechatgroup));
                map.put("type", "wechat_group");
                shareItems.add(map);
            }
        }

        // In the China region sina and qq come before the primary group; elsewhere they come last.
        // WeChat items stay on top in both cases.
        if (ScreenUtils.isChinaRegion()) {
            // Sina and QQ first
            addRegionalItems(shareItems);
            addPrimaryItems(shareItems);
        } else {
            addPrimaryItems(shareItems);
            addRegionalItems(shareItems);
        }

        // The adapter holds this.shareItems, so the list is refilled in place instead of being
        // replaced.
        if (this.shareItems == null) {
            this.shareItems = new ArrayList<Map<String, Object>>();
        } else {
            this.shareItems.clear();
        }
        this.shareItems.addAll(shareItems);

        // The first call creates the adapter, binding "img" to the icon and "name" to the label.
        // Later calls notify it of the refilled list.
        if (adapter == null) {
            adapter = new SimpleAdapter(WFApp.getInstance(), this.shareItems,
                    R.layout.share_item,
                    new String[]{"img", "name"},
                    new int[]{R.id.iv_icon, R.id.tv_name});
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setAdapter(adapter);

        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        View titleView = view.findViewById(R.id.tv_title);
        titleView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * @param position the index of items.
     * Shares to the service of the chosen item.
     */
    public final void performShare(int position) {
        // position indexes the adapter's current list, so it must come from the list built by the
        // latest show2 call. After the branch, the type string is logged as the analytics label
        // for every item, including gplus and failed shares.
        String type = ((Map<?, ?>) adapter.getItem(position)).get("type").toString();
        if (type.equals("fb")) {
            // Photo shares load the bitmap from imagePath on a worker thread. Both the callback
            // and dismissLoading run on that thread.
            if (shareType == SHARE_TYPE_PHOTO) {
                WFApp.getInstance().showLoadingCancelable(
                        activity, "", false
                );
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bm = new ImageManager().loadBitmap((Object) imagePath);
                        if (shareCallback != null) {
                            Message message = new Message();
                            message.obj = bm;
                            shareCallback.onAction(message);
                        }
                        WFApp.getInstance().dismissLoading();
                    }
                }).start();
            } else {
                // Book shares pack caption, description, picture, name and link into a Bundle. The
                // description slot carries getShareText, which is the description followed by the
                // link.
                Bundle bundle = new Bundle();
                bundle.putString("caption", "");
                bundle.putString("description", getShareText());
                bundle.putString("picture", picture);
                bundle.putString("name", title);
                bundle.putString("link", link);
                if (shareCallback != null) {
                    Message message = new Message();
                    message.obj = bundle;
                    shareCallback.onAction(message);
                }
            }
        } else if (type.equals("wechat")) {
            shareWeChat(false);
        } else if (type.equals("wechat_group")) {
            shareWeChat(true);
        } else if (type.equals("line")) {
            shareToLine();
        } else if (type.equals("gplus")) {
            // nothing to share for Google+
        } else if (type.equals("sina")) {
            // A new SinaShare for each tap; WeiboShareHandler runs as its authorize callback. The
            // field keeps it for onActivityResult.
            sinaShare = new SinaShare();
            sinaShare.authorize(activity, new WeiboShareHandler(this));
        } else if (type.equals("instagram")) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_SEND);
                // Pinned to the app's package, so a missing app makes startActivity throw and the
                // catch shows the error dialog.
                intent.setPackage("com.instagram.android");
                if (shareType == SHARE_TYPE_PHOTO) {
                    Uri imageUri = getImageUri();
                    if (imageUri != null) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog(activity.getString(R.string.wf_member_share_instagram_error));
            }
        } else if (type.equals("qq")) {
            // Kept in the field so onActivityResult can forward results to it.
            qqShare = new QqShare();
            if (shareType == SHARE_TYPE_PHOTO) {
                qqShare.shareImageToQq(activity, this.imagePath);
            } else {
                qqShare.shareLinkToQq(activity, title, getShareText(), link, picture);
            }
        } else if (type.equals("qzone")) {
            // Kept in the field as well. Book shares pass imagePath as the image here, where the
            // qq branch passes picture.
            qqShare = new QqShare();
            if (shareType == SHARE_TYPE_PHOTO) {
                qqShare.shareImageToQzone(activity, this.imagePath);
            } else {
                qqShare.shareLinkToQzone(activity, title, getShareText(), link, this.imagePath);
            }
        } else if (type.equals("twitter")) {
            final TwitterShare twitterShare = new TwitterShare();
            // The share only happens inside the authorize callback: book mode posts text and link,
            // photo mode the local file uri.
            twitterShare.authorize(activity, new ActionCallback() {
                @Override
                public void onAction(Message message) {
                    if (shareType == SHARE_TYPE_BOOK) {
                        twitterShare.shareText(activity, getShareText(), link);
                    } else {
                        twitterShare.shareImage(activity, Uri.fromFile(new File(imagePath)));
                    }
                }
            });
        } else if (type.equals("whatsapp")) {
            // Photo shares fail early when imagePath is not an existing regular file; any failure
            // shows the WhatsApp error dialog.
            boolean isSuccess = false;
            if (shareType == SHARE_TYPE_BOOK) {
                isSuccess = WhatsAppShare.shareText(activity, getShareText());
            } else {
                File file = new File(imagePath);
                isSuccess = file.isFile() && WhatsAppShare.shareImage(activity, Uri.fromFile(file), "");
            }
            if (!isSuccess) {
                showErrorDialog(activity.getString(R.string.wf_member_share_whatsapp_error));
            }
        }
        // 統計
        Analytics.getInstance().trackEvent(
                WFApp.getInstance().getString(R.string.ga_member_share), analyticsLabel, type
        );
    }

    final String getShareText() {
        // Joins description and link with two spaces, so "A" and "B" give "A  B".
        return description + "  " + link;
    }

    /**
     * Error dialog with only an OK button and no listener attached.
     */
    private void showErrorDialog(String message) {
        MessageDialog2 dialog = new MessageDialog2(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.show();
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Book mode passes link, title, description and imagePath as the cover; photo mode sends only
     * the image. isInGroup is what separates the wechat_group item from wechat.
     */
    private void shareWeChat(boolean isInGroup) {
        WeChatShare weChatShare = new WeChatShare();
        if (shareType == SHARE_TYPE_BOOK) {
            weChatShare.shareLink(activity
                    , isInGroup
                    , link
                    , title
                    , description
                    // cover image
                    , imagePath);
        } else {
            weChatShare.shareImage(activity, isInGroup, imagePath);
        }
    }

    /**
     * Posts to the UI thread so worker threads can call it; it dismisses the loading dialog before
     * showing the long toast.
     */
    final void showToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WFApp.getInstance().dismissLoading();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }
}
