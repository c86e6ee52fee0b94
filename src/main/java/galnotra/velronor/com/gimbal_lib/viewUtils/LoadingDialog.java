/*
 * A progress dialog that replaces the standard layout with a custom one showing a message and a
 * frame animation. The constructor stores the text and animation resource. onCreate inflates the
 * layout, sets the animation as the image's background, and posts AnimationStarter so start runs
 * after the view is attached.
 */
package galnotra.velronor.com.gimbal_lib.viewUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import galnotra.velronor.com.gimbal_lib.R;

/**
 * 自定义进度对话框
 */
public final class LoadingDialog extends ProgressDialog {
    /**
     * Package-private so AnimationStarter can start it; it stays null until onCreate runs.
     */
    AnimationDrawable animation;
    private String message;
    private TextView messageView;
    private ImageView imageView;
    private Context context;
    private int animationResId;
    private int frameIndex = 0;

    public LoadingDialog(Context context, String message, int animationRes) {
        super(context);
        this.context = context;
        this.message = message;
        this.animationResId = animationRes;
        // 设置点击对话框外部时不取消
        setCanceledOnTouchOutside(false);
        // 设置此进度对话框可否取消
        setCancelable(true);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        messageView = (TextView) findViewById(R.id.loading_text);
        imageView = (ImageView) findViewById(R.id.loading_image);
        imageView.setBackgroundResource(animationResId);
        // The cast requires animationRes to be an animation-list drawable; otherwise a
        // ClassCastException is thrown.
        animation = (AnimationDrawable) this.imageView.getBackground();
        imageView.post(new AnimationStarter(this));
        messageView.setText(message);
    }
}
