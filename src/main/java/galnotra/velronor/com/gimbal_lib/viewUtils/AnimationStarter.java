/*
 * Starts the loading dialog's frame animation; LoadingDialog posts it to its image view after
 * setting the background.
 */
package galnotra.velronor.com.gimbal_lib.viewUtils;

final class AnimationStarter
        implements Runnable {
    final LoadingDialog loadingDialog;

    AnimationStarter(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void run() {
        loadingDialog.animation.start();
    }
}
