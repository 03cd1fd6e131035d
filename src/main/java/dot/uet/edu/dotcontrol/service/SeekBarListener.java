/*
 * One listener serves all four bars and chooses what to change by the bar's view id. Tracking
 * start and stop are ignored, so every progress step, whether set by the user or by code, is
 * applied at once.
 */
package dot.uet.edu.dotcontrol.service;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.SeekBar;

import dot.uet.edu.dotcontrol.R;

/**
 * The brightness and volume dialogs' bars: the brightness bar writes SCREEN_BRIGHTNESS, the
 * alarm, media and ring bars set their stream's volume.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ChatHeadService service;

    SeekBarListener(ChatHeadService service) {
        this.service = service;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        switch (seekBar.getId()) {
            case R.id.slBrightneess:
                // The progress is written as it is, so the bar's range must match the setting's 0
                // to 255.
                Settings.System.putInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                break;
            case R.id.slAlarm:
                // Flags 0: the volume changes without showing the system's volume panel or playing
                // a sound.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, 0);
                break;
            case R.id.slMedia:
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                break;
            case R.id.slVolumn:
                audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
