package com.torrodor.stick;

import com.torrodor.camera.CameraView;

/**
 * Face mode list: stores the choice (1 software, 0 hardware face tracking) and accepts it.
 */
final class SettingDetail$2 implements SettingDetail.Filter {
	final SettingDetail detail;

	SettingDetail$2(SettingDetail detail) {
		this.detail = detail;
	}

	@Override
	public final boolean accept(int i) {
		// Any position other than 1 selects hardware tracking; every choice is accepted.
		CameraView.setSwStickFaceTracking(detail, i == 1);
		return true;
	}
}
