/*
 * Runs on a Timer thread to send a command, wait 500 ms and check whether reply 2 set powerOff.
 * Either outcome ends calibration with a message to commandHandler that shows the success dialog,
 * or the countdown is lowered.
 */
package galnotra.velronor.com.gimbal_lib.activity;

import android.os.Message;

import galnotra.velronor.com.gimbal_lib.protocol.FrameBuilder;

import java.util.TimerTask;

final class PowerOffTask extends TimerTask
{
	@Override
	public final void run()
	{
		FrameBuilder.sendCommand(-128, (byte) 2);
		try
		{
			Thread.sleep(500L);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (CalibrateActivity.powerOff)
		{
			CalibrateActivity.calibrating = false;	// ending calibration process
			Message msg = new Message();
			msg.what = 102;
			CalibrateActivity.commandHandler.sendMessage(msg);   // notify
			CalibrateActivity.powerOffTimer.cancel();
			CalibrateActivity.powerOffTimer = null;
		}
		else
		{
			System.out.println("isPowerOff :" + CalibrateActivity.powerOff +
					"  PowerOfftime =" + CalibrateActivity.powerOffCountdown);
			// powerOffCountdown starts at 2: a run without confirmation lowers it to 1, and a
			// later run finding 1 posts 100.
			if (CalibrateActivity.powerOffCountdown != 1)
			{
				CalibrateActivity.powerOffCountdown -= 1;
			}
			else
			{
				CalibrateActivity.calibrating = false;
				Message msg = new Message();
				msg.what = 100;
				CalibrateActivity.commandHandler.sendMessage(msg);
				CalibrateActivity.powerOffTimer.cancel();
				CalibrateActivity.powerOffTimer = null;
			}
		}
	}
}
