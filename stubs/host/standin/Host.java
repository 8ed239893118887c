// Stands in for the part of Android that creates and destroys the surfaces of SurfaceViews (the
// window manager), which Robolectric does not do. The example and the tests call it on the main
// thread after each run of the main looper.
package standin;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowSurfaceView;

public final class Host {
    /** SurfaceViews seen so far; the value tells whether their surface exists now. */
    private static final Map<SurfaceView, Boolean> surfaces = new WeakHashMap<>();

    private Host() {
    }

    /**
     * For each SurfaceView under root that is attached to the window and has no surface yet, fires
     * surfaceCreated and then surfaceChanged on its holder's callbacks, as Android does; a view
     * that is detached later gets surfaceDestroyed, and a new surface when it is attached again.
     */
    public static void createSurfaces(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
        if (!(root instanceof SurfaceView) || !root.isAttachedToWindow()) {
            return;
        }
        final SurfaceView view = (SurfaceView) root;
        Boolean created = surfaces.put(view, Boolean.TRUE);
        if (created == null) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (surfaces.put(view, Boolean.FALSE) == Boolean.TRUE) {
                        SurfaceHolder holder = view.getHolder();
                        for (SurfaceHolder.Callback callback : callbacks(holder)) {
                            callback.surfaceDestroyed(holder);
                        }
                    }
                }
            });
        }
        if (created != Boolean.TRUE) {
            SurfaceHolder holder = view.getHolder();
            for (SurfaceHolder.Callback callback : callbacks(holder)) {
                callback.surfaceCreated(holder);
            }
            for (SurfaceHolder.Callback callback : callbacks(holder)) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
    }

    private static ArrayList<SurfaceHolder.Callback> callbacks(SurfaceHolder holder) {
        return new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks());
    }
}
