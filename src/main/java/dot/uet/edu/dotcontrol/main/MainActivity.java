package dot.uet.edu.dotcontrol.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dot.uet.edu.dotcontrol.service.ChatHeadService;

/** The launcher: starts the floating button's service and goes away. */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ChatHeadService.class));
        finish();
    }
}
