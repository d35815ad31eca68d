/*
 * Bridges a container's video view and subtitle view to a Listener that receives the player's
 * outputs. setDisplay looks up both views by their ids and registers itself on a SurfaceView
 * holder or a TextureView. It then reports a Surface to the listener right away if one already
 * exists, or later from the surface callbacks. Surface loss from the view and removeDisplay both
 * send onVideoOutputDestroyed, and removeDisplay also unregisters the callbacks. The listener must
 * be set before setDisplay or any callback runs, since every path calls it without a null check.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import android.graphics.SurfaceTexture;
import android.support.annotation.IdRes;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.text.TextOutput;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayConverter implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener {
    private static final Logger logger = LoggerFactory.getLogger(DisplayConverter.class);

    private Listener listener;

    private final int renderViewId;
    private final int subtitleViewId;
    /**
     * Kept so removeDisplay can detach from the same view setDisplay attached to; null when the id
     * was not found in the container.
     */
    @Nullable
    private View renderView;

    public DisplayConverter(@IdRes int renderViewId, @IdRes int subtitleViewId) {
        this.renderViewId = renderViewId;
        this.subtitleViewId = subtitleViewId;
    }

    interface Listener {
        void onVideoOutputAvailable(Surface videoOutput);
        void onVideoOutputDestroyed();
        void onTextOutputAvailable(TextOutput textOutput);
        void onTextOutputDestroyed();
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setDisplay(ViewGroup container) {
        renderView = container.findViewById(renderViewId);

        if (renderView != null) {
            if (renderView instanceof SurfaceView) {
                SurfaceHolder holder = ((SurfaceView) renderView).getHolder();
                holder.addCallback(this);
                Surface surface = holder.getSurface();
                // The holder callback only fires for surfaces created later, so a surface that
                // already exists when the callback is added is reported here, or the player would
                // never receive it.
                if (surface.isValid()) {
                    listener.onVideoOutputAvailable(surface);
                }
            } else if (renderView instanceof TextureView) {
                TextureView tv = (TextureView) renderView;
                tv.setSurfaceTextureListener(this);
                if (tv.isAvailable()) {
                    // Each call wraps the SurfaceTexture in a new Surface, as
                    // onSurfaceTextureAvailable also does.
                    listener.onVideoOutputAvailable(new Surface(tv.getSurfaceTexture()));
                }
            }
        }

        View view = container.findViewById(subtitleViewId);
        // view will be "null" if the id doesn't exist in the layout
        if (view != null) {
            // A subtitle view that does not implement TextOutput is ignored, and no text output is
            // reported.
            if (view instanceof TextOutput) {
                listener.onTextOutputAvailable((TextOutput) view);
            }
        }
    }

    void removeDisplay() {
        // Both destroyed events are sent even when setDisplay found neither view, and before the
        // view callbacks are removed.
        listener.onVideoOutputDestroyed();
        listener.onTextOutputDestroyed();
        if (renderView instanceof SurfaceView) {
            ((SurfaceView) renderView).getHolder().removeCallback(this);
        } else if (renderView instanceof TextureView) {
            ((TextureView) renderView).setSurfaceTextureListener(null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Surface surface = holder.getSurface();
        listener.onVideoOutputAvailable(surface);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        listener.onVideoOutputDestroyed();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        listener.onVideoOutputAvailable(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        listener.onVideoOutputDestroyed();
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
