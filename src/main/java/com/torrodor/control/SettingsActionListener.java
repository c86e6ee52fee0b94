package com.torrodor.control;

/**
 * What a camera screen hears from its settings rows.
 */
public interface SettingsActionListener {
    /**
     * These nine have no default body, so every screen's listener must implement them.
     */
    void onOpened();

    void onClosed();

    void onFaceModeChanged();

    void onShutterSoundChanged();

    void onFilterRequested();

    void onGridChanged();

    void onQualityChanged();

    void onHelpRequested();

    void onAboutRequested();

    // Rows only the dock screen's drawer has; the stick screen has none of them.
    default void onManualModeChanged() {
    }

    default void onExposureChanged() {
    }

    default void onTrackingSpeedChanged() {
    }

    default void onTrackingSensitivityChanged() {
    }

    default void onCustomSettingClicked() {
    }

    default void onBluetoothHeadsetChanged() {
    }
}
