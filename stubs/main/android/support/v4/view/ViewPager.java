/*
 * Stand-in for the support library's ViewPager, under the shrunk names the app uses. It shows the
 * current page's fragment in itself through the adapter's fragment manager, moves one page on a
 * horizontal swipe and tells its listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.a.p;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    /** Listener of page changes. */
    public interface f {
        /** A page was selected. */
        void a(int position);

        /** The pages are being scrolled. */
        void a(int position, float positionOffset);

        /** The scroll state changed: 0 idle, 1 dragging. */
        void b(int state);
    }

    /** A listener to extend, with nothing done by default. */
    public static class j implements f {
        @Override
        public void a(int position) {
        }

        @Override
        public void a(int position, float positionOffset) {
        }

        @Override
        public void b(int state) {
        }
    }

    private final int touchSlop;
    private p adapter;
    private f listener;
    private int current;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(p adapter) {
        this.adapter = adapter;
        current = 0;
        showCurrent();
    }

    public void setOnPageChangeListener(f listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item == current || item < 0 || item >= adapter.c()) {
            return;
        }
        current = item;
        showCurrent();
        if (listener != null) {
            listener.a(item);
        }
    }

    private void showCurrent() {
        if (adapter.c() > 0) {
            adapter.manager.manager.beginTransaction().replace(getId(), adapter.a(current)).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(event.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(event.getY() - downY);
            if (dragging && listener != null) {
                listener.b(1);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && getWidth() > 0) {
                    listener.a(current, Math.min(1f, Math.abs(dx) / getWidth()));
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (listener != null) {
                    listener.b(0);
                }
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    setCurrentItem(current + (dx < 0 ? 1 : -1));
                }
                break;
        }
        return true;
    }
}
