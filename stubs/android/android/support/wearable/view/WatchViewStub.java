/*
 * Stand-in for the Wearable Support Library's WatchViewStub: that library is served by no package
 * registry here. Plain version: a FrameLayout that reads the "rectLayout" and "roundLayout"
 * layout attributes and, once, inflates the one that fits the screen shape into itself
 * (roundLayout on a round screen, otherwise rectLayout; either one is used when the other is
 * missing). It inflates when a listener is set or when it is attached to a window, whichever
 * comes first, and then tells the listener. A listener set after inflation is told at once.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int rectLayout;
    private int roundLayout;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                // Some parsers report the attribute with its namespace prefix, e.g. "app:rectLayout".
                name = name.substring(name.indexOf(':') + 1);
                if (name.equals("rectLayout")) {
                    rectLayout = attrs.getAttributeResourceValue(i, 0);
                } else if (name.equals("roundLayout")) {
                    roundLayout = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
        if (inflated) {
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        } else {
            inflate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            inflate();
        }
    }

    private void inflate() {
        boolean round = getResources().getConfiguration().isScreenRound();
        int layout = round ? roundLayout : rectLayout;
        if (layout == 0) {
            layout = round ? rectLayout : roundLayout;
        }
        if (layout == 0) {
            throw new IllegalStateException("WatchViewStub needs a rectLayout or roundLayout attribute");
        }
        inflated = true;
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        if (listener != null) {
            listener.onLayoutInflated(this);
        }
    }
}
