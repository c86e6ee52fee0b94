/*
 * Runs on a Timer thread to ask the gimbal to save the calibration, then waits 3 seconds for the
 * -13 reply to set calibOk. On success it schedules PowerOffTask; once the attempts run out it
 * posts failure 101 to commandHandler.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.os.Message;

import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;

import java.util.Timer;
import java.util.TimerTask;

final class CalibrationSaveTask extends TimerTask
{
	@Override
	public final void run()
	{
		// sending calibration command, waiting for confirmation
		FrameBuilder.sendCommand(1, (byte) -13);
		try
		{
			Thread.sleep(3000L);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		System.out.println("isCalibOk :" + CalibrateActivity.calibOk +
				"  SaveDatatime =" + CalibrateActivity.saveCountdown);

		// saveCountdown starts at 5, so four runs without confirmation decrement it and the fifth,
		// finding 1, reports failure.
		if (CalibrateActivity.calibOk || CalibrateActivity.saveCountdown == 1)
		{

			if (CalibrateActivity.calibOk)
			{

				Timer power_off_timer = new Timer();
				CalibrateActivity.powerOffTimer = power_off_timer;	// start poweroff
				power_off_timer.schedule(new PowerOffTask(), 500L);
				// Cancels only the Timer currently held in calibrationTimer, the newest one the
				// poller created.
				CalibrateActivity.calibrationTimer.cancel();
				CalibrateActivity.calibrationTimer = null;
			}
			else
			{
				Message msg = new Message();
				msg.what = 101;
				CalibrateActivity.commandHandler.sendMessage(msg);
				CalibrateActivity.calibrationTimer.cancel();
				CalibrateActivity.calibrationTimer = null;
			}

		}
		else
		{
			CalibrateActivity.saveCountdown -= 1;
		}
	}
}
