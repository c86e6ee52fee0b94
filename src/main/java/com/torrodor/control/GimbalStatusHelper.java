/*
 * Runs a manual camera-settings panel with rows for exposure compensation, ISO and white balance.
 * refresh is the hub: it inflates the panel once, rebuilds each row's options whenever the camera
 * id changes, and redraws the rows and the option strip. It then writes either the chosen values
 * (manual mode) or the values captured from the camera back through Camera.Parameters. Option
 * clicks store the choice per camera and call refresh again, while collapse and expand flip the
 * toggle view and refresh. Rows are numbered 1 exposure, 2 ISO and 3 white balance, with 0 meaning
 * none, and Option modes use the same numbers.
 */
package com.torrodor.control;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrodor.camera.CameraView;
import com.torrodor.ui.R;
import com.galnovio.wonderfie.image.DensityUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class GimbalStatusHelper {
    /**
     * Parameter keys checked in order for the current ISO value; the first one present wins.
     */
    private static final String[] ISO_PARAM_KEYS = {"iso", "iso-speed", "nv-picture-iso"};

    private ArrayList<Option> exposureOptions;
    private String isoParamKey;
    private ArrayList<Option> isoOptions;
    private ArrayList<Option> whiteBalanceOptions;
    private View panelView;
    private LinearLayout contentLayout;
    private LinearLayout exposureRow;
    private TextView exposureValueText;
    private View rowDivider;
    private LinearLayout isoRow;
    private TextView isoValueText;
    private LinearLayout whiteBalanceRow;
    private TextView whiteBalanceValueText;
    HorizontalScrollView optionScroll;
    private LinearLayout optionContainer;
    private View toggleView;
    private View showButton;
    private View resetButton;
    /**
     * Values read from the camera when its id last changed. refresh writes them back whenever
     * manual mode is off.
     */
    private int savedExposure;
    private String savedWhiteBalance;
    private String savedIsoValue;
    private Handler scrollHandler;
    Option selectedExposure;
    Option selectedWhiteBalance;
    Option selectedIso;
    /**
     * The option highlighted in the strip for the active row, whatever its kind. It is reset on
     * each refreshOptionList.
     */
    private Option selectedExposureOption;
    int selectedRow;
    private boolean supportsExposure;
    DismissListener dismissListener;
    Context context;
    private ViewGroup container;
    private CameraView cameraView;
    /**
     * Starts at -999 so the first refresh sees a camera change and builds all options, unless
     * getCameraId returns -999.
     */
    int cameraIndex = -999;

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * One choice in a row. mode uses the row numbers, value is what goes to the camera (for
     * exposure, the compensation index) and label is the text shown.
     */
    final class Option {
        private String label;
        private int mode;
        private String value;

        Option(int mode, String value, String label) {
            this.mode = mode;
            this.value = value;
            this.label = label;
        }

        @Override
        public final boolean equals(Object o) {
            // Equal when mode and value match, with the label ignored. Anything that is not an
            // Option is compared by identity.
            return o != null && o instanceof Option ? this.mode == ((Option)o).mode && this.value.equals(((Option)o).value) : super.equals(o);
        }
    }

    public GimbalStatusHelper(Context context, ViewGroup container, CameraView cameraView) {
        this.context = context;
        this.container = container;
        this.cameraView = cameraView;
    }

    /**
     * Returns the first of ISO_PARAM_KEYS that the parameters contain. Failing that, it returns
     * "iso" only when Build.MODEL contains "Z00", and otherwise null, which later leaves the ISO
     * row disabled.
     */
    private static String findIsoKey(Camera.Parameters params) {
        for(String key : ISO_PARAM_KEYS) {
            if(params.get(key) != null) {
                return key;
            }
        }

        return Build.MODEL.contains("Z00")?"iso":null;
    }

    /**
     * Compares each value with the camera's current one and calls setParameters only if something
     * differs. A null white balance or ISO leaves that setting alone, while exposure is always
     * compared. A RuntimeException from setParameters is printed and dropped.
     */
    private void applyCameraParameters(int exp, String wb, String iso) {
        Camera cam = this.cameraView.camera;
        if(cam != null) {
            boolean changed = false;
            Camera.Parameters params = cam.getParameters();
            if(params != null) {
                if(exp != params.getExposureCompensation()) {
                    params.setExposureCompensation(exp);
                    changed = true;
                }

                if(wb != null && !wb.equals(params.getWhiteBalance())) {
                    params.setWhiteBalance(wb);
                    changed = true;
                }

                if(iso != null && !iso.equals(params.get(this.isoParamKey))) {
                    params.set(this.isoParamKey, iso);
                    changed = true;
                }
            }

            if(changed) {
                try {
                    cam.setParameters(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Relies on refresh clearing selectedWhiteBalance first; otherwise a selection from the
     * previous camera would survive when nothing here matches.
     */
    private void buildWhiteBalanceOptions(Camera cam) {
        String savedWb = GimbalModeUtil.getSavedWhiteBalance(this.context, this.cameraIndex);
        List wbValues = cam.getParameters().getSupportedWhiteBalance();
        this.whiteBalanceOptions = new ArrayList();
        if(wbValues != null) {
            Option option = null;

            // 遍历支持的白平衡模式
            for(Iterator iterator = wbValues.iterator(); iterator.hasNext(); this.whiteBalanceOptions.add(option)) {
                String wbMode = (String)iterator.next();
                // Modes without a case keep their raw camera string as the label.
                String label = wbMode;

                // 计算显示的文本
                switch(wbMode) {
                    case "auto":
                        label = this.context.getString(R.string.gw_manual_wb_auto);
                        break;
                    case "incandescent":
                        label = this.context.getString(R.string.gw_manual_wb_incandescent);
                        break;
                    case "fluorescent":
                        label = this.context.getString(R.string.gw_manual_wb_fluorescent);
                        break;
                    case "warm-fluorescent":
                        label = this.context.getString(R.string.gw_manual_wb_warm_fluorescent);
                        break;
                    case "daylight":
                        label = this.context.getString(R.string.gw_manual_wb_daylight);
                        break;
                    case "cloudy-daylight":
                        label = this.context.getString(R.string.gw_manual_wb_cloudy_daylight);
                        break;
                    case "twilight":
                        label = this.context.getString(R.string.gw_manual_wb_twilight);
                        break;
                    case "shade":
                        label = this.context.getString(R.string.gw_manual_wb_shade);
                        break;
                }

                // 新建选项，添加到列表
                option = new Option(3, wbMode, label);

                if(wbMode.equals(savedWb)) {
                    this.selectedWhiteBalance = option;
                }
            }

            // Falls back to the first supported mode when nothing saved matches. A null or empty
            // list leaves it null, which shows as "AUTO" with the row disabled.
            if(this.selectedWhiteBalance == null && this.whiteBalanceOptions.size() > 0) {
                this.selectedWhiteBalance = this.whiteBalanceOptions.get(0);
            }

        }
    }

    // resets to automatic settings and closes the panel
    static void access$1100(GimbalStatusHelper helper) {
        // Manual mode is cleared before expand, so the refresh inside expand writes back the
        // captured camera values rather than the chosen ones.
        GimbalModeUtil.setManualMode(helper.context, false);
        helper.expand();
        helper.hide();
        if(helper.dismissListener != null) {
            helper.dismissListener.onDismiss();
        }
    }

    // selects the given row, or deselects it when it is already selected
    static void access$1200(GimbalStatusHelper helper, int row) {
        if(helper.selectedRow == row) {
            helper.selectedRow = 0;
        } else {
            helper.selectedRow = row;
        }
        // refresh redraws the row highlight and swaps the option strip, or hides the strip when
        // the row is 0.
        helper.refresh();
    }

    // stores the chosen option for the current camera
    static void access$1300(GimbalStatusHelper helper, Option option) {
        if(option.mode == 1) {
            // Exposure is saved as the integer compensation index, for example "2". refresh then
            // applies it if manual mode is on.
            GimbalModeUtil.saveExposure(helper.context, helper.cameraIndex, DensityUtil.parseOrDefault(option.value, Integer.valueOf(0)).intValue());
            helper.selectedExposure = option;
        } else if(option.mode == 3) {
            GimbalModeUtil.saveWhiteBalance(helper.context, helper.cameraIndex, option.value);
            helper.selectedWhiteBalance = option;
        } else if(option.mode == 2) {
            GimbalModeUtil.saveIso(helper.context, helper.cameraIndex, option.value);
            helper.selectedIso = option;
        }
        helper.refresh();
    }

    private void buildIsoOptions(Camera cam) {
        String savedIso = GimbalModeUtil.getSavedIso(this.context, this.cameraIndex);
        // 生成iso options
        this.isoOptions = new ArrayList();
        Camera.Parameters params = cam.getParameters();
        // The supported-value list is looked up under four keys in turn. The first non-null,
        // non-empty string is split on commas, so "auto,100,200" gives three values.
        String isoValuesStr = params.get("iso-values");
        if(isoValuesStr == null) {
            isoValuesStr = params.get("iso-mode-values");
            if(isoValuesStr == null) {
                isoValuesStr = params.get("iso-speed-values");
                if(isoValuesStr == null) {
                    isoValuesStr = params.get("nv-picture-iso-values");
                }
            }
        }

        // 将iso values的字符串拆分为list
        List isoValuesList = null;
        if(isoValuesStr != null && isoValuesStr.length() > 0) {
            String[] isoValueA = isoValuesStr.split(",");
            if(isoValueA.length > 0) {
                isoValuesList = new ArrayList();
                Collections.addAll(isoValuesList, isoValueA);
            }
        }

        // Without a key to write ISO, the options stay empty and selectedIso stays null. With a
        // key but no value list, a fixed list from auto to 1600 is offered.
        this.isoParamKey = findIsoKey(params);
        if(this.isoParamKey != null) {
            if(isoValuesList == null) {
                isoValuesList = new ArrayList();
                isoValuesList.add("auto");
                isoValuesList.add("50");
                isoValuesList.add("100");
                isoValuesList.add("200");
                isoValuesList.add("400");
                isoValuesList.add("800");
                isoValuesList.add("1600");
            }

            // 遍历iso values list，生成iso options
            Option selectedIsoOption;
            // ISO options use the raw value as their label. The saved value selects its match;
            // otherwise the first option is selected.
            for(Iterator iterator = isoValuesList.iterator(); iterator.hasNext(); this.isoOptions.add(selectedIsoOption)) {
                String isoValue = (String)iterator.next();
                selectedIsoOption = new Option(2, isoValue, isoValue);
                if(isoValue.equals(savedIso)) {
                    this.selectedIso = selectedIsoOption;
                }
            }

            if(this.selectedIso == null && this.isoOptions.size() > 0) {
                this.selectedIso = this.isoOptions.get(0);
            }

        }
    }

    /**
     * Uses views created by refresh, so it needs at least one refresh first. It rebuilds every
     * option view on each call.
     */
    final void refreshOptionList() {
        this.optionScroll.setVisibility(View.VISIBLE);
        ArrayList targetOptions = null;
        this.selectedExposureOption = null;

        // An option list is shown only for the active row, and only while that row is visible and
        // enabled; otherwise the strip is hidden.
        if(this.selectedRow == 1) {
            if(this.exposureRow.getVisibility() == View.VISIBLE && this.exposureRow.isEnabled()) {
                targetOptions = this.exposureOptions;
                this.selectedExposureOption = this.selectedExposure;
            }
        } else if(this.selectedRow == 3) {
            if(this.whiteBalanceRow.getVisibility() == View.VISIBLE && this.whiteBalanceRow.isEnabled()) {
                targetOptions = this.whiteBalanceOptions;
                this.selectedExposureOption = this.selectedWhiteBalance;
            }
        } else if(this.selectedRow == 2 && this.isoRow.getVisibility() == View.VISIBLE && this.isoRow.isEnabled()) {
            targetOptions = this.isoOptions;
            this.selectedExposureOption = this.selectedIso;
        }

        if(targetOptions != null && targetOptions.size() > 0) {
            this.optionContainer.removeAllViews();
            // Inner gaps are 8 dp a side and the outer ends get 16 dp. With a single option the
            // first-item branch wins, giving 16 dp left and 8 dp right.
            int optionMargin = DensityUtil.dpToPx(this.context, 8.0F);
            int maxTextWidth = optionMargin * 2;
            // selectedIndex holds the option count here and is reused as a loop index further
            // down.
            int selectedIndex = targetOptions.size();

            for(int i = 0; i < selectedIndex; ++i) {
                Option option = (Option)targetOptions.get(i);
                View optionView = LayoutInflater.from(this.context).inflate(R.d.Z, this.optionContainer, false);
                ((TextView)optionView.findViewById(android.R.id.title)).setText(option.label);
                optionView.setSelected(option.equals(this.selectedExposureOption));
                if(i == 0) {
                    optionView.setPadding(maxTextWidth, 0, optionMargin, 0);
                } else if(i == selectedIndex - 1) {
                    optionView.setPadding(optionMargin, 0, maxTextWidth, 0);
                } else {
                    optionView.setPadding(optionMargin, 0, optionMargin, 0);
                }

                optionView.setOnClickListener(new GimbalStatusHelper$9(this, option));
                this.optionContainer.addView(optionView);
            }

            int optionCount = this.optionContainer.getChildCount();
            // Both the spreading and the scrolling need a laid-out strip, so they are skipped
            // while its width is 0. measure(0, 0) asks for the natural, unconstrained width.
            if(optionCount > 0 && this.optionScroll.getWidth() > 0) {
                this.optionContainer.measure(0, 0);
                if(this.optionScroll.getWidth() - this.optionContainer.getMeasuredWidth() > 0) {
                    // Spare width is split over count + 1 gaps and halved per side. For example, a
                    // 1000 px strip with 700 px of content and 4 options gives 300 / 5 / 2 = 30 px
                    // added to each side of every option.
                    int margin = this.optionScroll.getWidth() - this.optionContainer.getMeasuredWidth();
                    margin = margin / (optionCount + 1) / 2;

                    for(int i = 0; i < optionCount; ++i) {
                        View optionView = this.optionContainer.getChildAt(i);
                        optionView.setPadding(optionView.getPaddingLeft() + margin, 0, optionView.getPaddingRight() + margin, 0);
                    }
                }

                int parentWidth = this.optionScroll.getWidth();
                this.optionContainer.measure(0, 0);
                // When the options overflow, the summed widths up to and including the selected
                // one give the scroll target. For example, 650 px against a 500 px strip gives
                // 150, and a selection already in view gives 0.
                if(this.optionContainer.getMeasuredWidth() > parentWidth) {
                    int totalWidth = this.optionContainer.getChildCount();
                    int offsetX = 0;

                    for(selectedIndex = 0; selectedIndex < totalWidth; ++selectedIndex) {
                        View optionView = this.optionContainer.getChildAt(selectedIndex);
                        offsetX += optionView.getMeasuredWidth();
                        if(optionView.isSelected()) {
                            int scrollOffset = 0;
                            if(offsetX > parentWidth) {
                                scrollOffset = offsetX - parentWidth;
                            }

                            // Pending scroll messages are removed first so only the latest offset
                            // is queued; it is sent 1 ms later through scrollHandler.
                            this.scrollHandler.removeMessages(0);
                            Message scrollMessage = Message.obtain(this.scrollHandler);
                            scrollMessage.what = 0;
                            scrollMessage.arg1 = scrollOffset;
                            this.scrollHandler.sendMessageDelayed(scrollMessage, 1L);
                            break;
                        }
                    }
                }
            }

            this.optionScroll.setVisibility(View.VISIBLE);
        } else {
            this.optionScroll.setVisibility(View.GONE);
        }
    }

    public final void refresh() {
        // 如果panelView是null，需要重新生成
        if(this.panelView == null) {
            // Inflated and wired only on the first refresh. The panel is added to the container
            // here, not by the caller.
            this.panelView = LayoutInflater.from(this.context).inflate(R.d.Y, this.container, false);
            this.contentLayout = (LinearLayout)panelView.findViewById(R.c.br);
            this.exposureRow = (LinearLayout)panelView.findViewById(R.c.bo);
            this.exposureValueText = (TextView)panelView.findViewById(R.c.cO);
            this.isoRow = (LinearLayout)panelView.findViewById(R.c.bq);
            this.isoValueText = (TextView)panelView.findViewById(R.c.cQ);
            this.rowDivider = this.panelView.findViewById(R.c.dD);
            this.whiteBalanceRow = (LinearLayout)panelView.findViewById(R.c.bt);
            this.whiteBalanceValueText = (TextView)panelView.findViewById(R.c.cZ);
            this.optionScroll = (HorizontalScrollView)panelView.findViewById(R.c.O);
            this.optionContainer = (LinearLayout)panelView.findViewById(R.c.bs);
            this.toggleView = panelView.findViewById(R.c.aF);
            this.showButton = panelView.findViewById(R.c.aE);
            this.resetButton = panelView.findViewById(R.c.dy);
            this.container.addView(this.panelView);
            this.exposureRow.setOnClickListener(new GimbalStatusHelper$1(this));
            this.isoRow.setOnClickListener(new GimbalStatusHelper$2(this));
            this.whiteBalanceRow.setOnClickListener(new GimbalStatusHelper$3(this));
            this.toggleView.setOnClickListener(new GimbalStatusHelper$4(this));
            this.showButton.setOnClickListener(new GimbalStatusHelper$5(this));
            if(this.resetButton != null) {
                this.resetButton.setOnClickListener(new GimbalStatusHelper$6(this));
            }

            this.toggleView.setVisibility(View.VISIBLE);
            this.optionScroll.addOnLayoutChangeListener(new GimbalStatusHelper$7(this));
            this.scrollHandler = new GimbalStatusHelper$8(this);
        }

        // 相机切换时保存原参数并重建选项
        if(this.cameraIndex != this.cameraView.getCameraId()) {
            // Runs only when a camera is present. Its current exposure, white balance and ISO are
            // captured before this refresh writes anything, so auto mode can put them back.
            Camera camera = cameraView.camera;
            if(camera != null) {
                if(this.cameraView.camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    if(params != null) {
                        // 将当前相机参数保存到 savedExposure、savedWhiteBalance、savedIsoValue
                        this.savedExposure = params.getExposureCompensation();
                        this.savedWhiteBalance = params.getWhiteBalance();
                        this.savedIsoValue = params.get(findIsoKey(params));
                    }
                }

                this.cameraIndex = this.cameraView.getCameraId();
                // Clearing the selections lets each builder fall back to its first option when
                // nothing saved matches this camera.
                this.selectedExposure = this.selectedWhiteBalance = this.selectedIso = null;
                if(camera.getParameters() != null) {
                    // 获取上次保存的相机参数
                    int savedExposure = GimbalModeUtil.getSavedExposure(this.context, this.cameraIndex);
                    Camera.Parameters newParams = camera.getParameters();
                    // 生成exposure options
                    int exposureCompensationMin = newParams.getMinExposureCompensation();
                    int exposureCompensationMax = newParams.getMaxExposureCompensation();
                    float exposureStep = newParams.getExposureCompensationStep();
                    this.exposureOptions = new ArrayList();
                    // A 0..0 range means no exposure compensation, so the list stays empty and the
                    // exposure row is disabled.
                    if(exposureCompensationMin == 0 && exposureCompensationMax == 0) {
                        this.supportsExposure = false;
                    } else {
                        while(exposureCompensationMin <= exposureCompensationMax) {
                            // Each index times the step is rounded half-up to one decimal. Whole
                            // numbers drop the decimal and positive values get a plus sign: with
                            // step 0.5, index -3 gives "-1.5", index 2 gives "+1" and index 0
                            // gives "0".
                            float roundedValue = (new BigDecimal((float)exposureCompensationMin * exposureStep)).setScale(1, 4).floatValue();
                            int intValue = (int)roundedValue;
                            String exposureValue;
                            if((float)intValue - roundedValue != 0.0F) {
                                exposureValue = String.valueOf(roundedValue);
                            } else {
                                exposureValue = String.valueOf(intValue);
                            }

                            if(roundedValue > 0.0F) {
                                exposureValue = "+" + exposureValue;
                            }

                            // The option value is the index, not the displayed EV, because
                            // setExposureCompensation takes the index.
                            Option newExposureOption = new Option(1, String.valueOf(exposureCompensationMin), exposureValue);
                            this.exposureOptions.add(newExposureOption);
                            if(savedExposure == exposureCompensationMin) {
                                this.selectedExposure = newExposureOption;
                            }

                            ++exposureCompensationMin;
                        }

                        if(this.selectedExposure == null && this.exposureOptions.size() > 0) {
                            this.selectedExposure = this.exposureOptions.get(0);
                        }

                        this.supportsExposure = true;
                    }

                    // 生成white balance options
                    this.buildWhiteBalanceOptions(camera);

                    // 生成iso options
                    this.buildIsoOptions(camera);
                }
            }
        }

        // refresh panel content
        if(this.toggleView.getVisibility() == View.GONE) {
            // visible，panel中的exposure、white balance、iso参数要全部展示出来；
            this.contentLayout.setVisibility(View.VISIBLE);
            // Reached when toggleView is gone, which collapse causes; expand takes the other
            // branch. Highlights are cleared first, then only the active row is marked, and only
            // if it is enabled.
            this.exposureRow.setSelected(false);
            this.isoRow.setSelected(false);
            this.whiteBalanceRow.setSelected(false);
            this.exposureRow.setEnabled(supportsExposure);
            // 视频录制状态下，隐藏iso的row
            if(this.cameraView.recording) {
                this.isoRow.setVisibility(View.GONE);
                this.rowDivider.setVisibility(View.GONE);
            } else {
                this.isoRow.setVisibility(View.VISIBLE);
                this.rowDivider.setVisibility(View.VISIBLE);
            }

            // ISO is usable only while its row is shown (not while recording) and a key to write
            // it exists. White balance is usable only when the camera listed modes.
            this.isoRow.setEnabled(this.isoRow.getVisibility() == View.VISIBLE && this.isoParamKey != null);
            this.whiteBalanceRow.setEnabled(this.whiteBalanceOptions != null && this.whiteBalanceOptions.size() > 0);
            if(this.selectedRow == 1) {
                this.exposureRow.setSelected(this.exposureRow.isEnabled());
            } else if(this.selectedRow == 3) {
                this.whiteBalanceRow.setSelected(this.whiteBalanceRow.isEnabled());
            } else if(this.selectedRow == 2) {
                this.isoRow.setSelected(this.isoRow.isEnabled());
            }

            // A row with no selection shows "AUTO".
            this.exposureValueText.setText(this.selectedExposure != null?this.selectedExposure.label:"AUTO");
            this.whiteBalanceValueText.setText(this.selectedWhiteBalance != null?this.selectedWhiteBalance.label:"AUTO");
            this.isoValueText.setText(this.selectedIso != null?this.selectedIso.label:"AUTO");
            this.refreshOptionList();
        } else {
            // 隐藏panel Option
            this.contentLayout.setVisibility(View.GONE);
            this.optionScroll.setVisibility(View.GONE);
        }

        // 应用相机参数
        if(GimbalModeUtil.isManualMode(this.context)) {
            // In manual mode the selections are written, with a missing exposure selection sending
            // 0. Otherwise the captured camera values go back, so leaving manual mode undoes the
            // changes.
            this.applyCameraParameters(this.selectedExposure != null ? Integer.valueOf(DensityUtil.parseOrDefault(this.selectedExposure.value, Integer.valueOf(0))).intValue() : 0, this.selectedWhiteBalance != null ? this.selectedWhiteBalance.value : null, this.selectedIso != null ? this.selectedIso.value : null);
        } else {
            this.applyCameraParameters(this.savedExposure, this.savedWhiteBalance, this.savedIsoValue);
        }

    }

    public final void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public final void show() {
        // Does nothing before the first refresh, since the panel is created there.
        if(this.panelView != null) {
            this.panelView.setVisibility(View.VISIBLE);
        }

    }

    public final void hide() {
        if(this.panelView != null) {
            this.panelView.setVisibility(View.GONE);
        }

    }

    public final void collapse() {
        // Hiding the toggle view makes the refresh show the rows and the option strip.
        if(this.toggleView != null) {
            this.toggleView.setVisibility(View.GONE);
        }

        this.refresh();
    }

    public final void expand() {
        // Showing the toggle view makes the refresh hide the rows and the option strip.
        if(this.toggleView != null) {
            this.toggleView.setVisibility(View.VISIBLE);
        }

        this.refresh();
    }
}
