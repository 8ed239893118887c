// Stands in for the device's video surface: Robolectric's SurfaceView holder hands out no Surface
// (getSurface() is null), while the player asks it whether its surface is valid; this holder hands
// out a valid one. The surface's creation is the host's part: see Host.createSurfaces.
package standin;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    private final HostSurfaceHolder holder = new HostSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    public static class HostSurfaceHolder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(); // valid under Robolectric

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
