package dot.uet.edu.dotcontrol.feature.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import dot.uet.edu.dotcontrol.service.ChatHeadService;

/**
 * Proximity sensor: something near (a pocket, an ear) hides the floating button, and it shows
 * again once nothing is near.
 */
public class SensorListener implements SensorEventListener {

    public SensorListener(Context context) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values[0] < event.sensor.getMaximumRange()) {
            ChatHeadService.floatingManager.hide();
        } else {
            ChatHeadService.floatingManager.show();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
