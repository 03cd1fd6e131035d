/*
 * Runnable that creates a virtual display on the service's projection, sized from its
 * captureHelper at the device density and drawing into the helper's surface. It stores the display
 * in service.virtualDisplay, with no callback and with service.handler as the handler.
 */
package dot.uet.edu.dotcontrol.service;

import android.hardware.display.DisplayManager;

class VirtualDisplayRunner implements Runnable {

    final CaptureScreenService service ;

    VirtualDisplayRunner(CaptureScreenService captureScreenService) {
        this.service = captureScreenService ;
    }

    @Override
    public void run() {
        service.virtualDisplay = service.projection.createVirtualDisplay("andprojector", service.captureHelper.getWidth(), service.captureHelper.getHeight(), service.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, service.captureHelper.getSurface(), null, service.handler);
    }
}
