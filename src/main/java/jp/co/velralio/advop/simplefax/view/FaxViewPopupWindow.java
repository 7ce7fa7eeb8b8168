/*
 * Shows content in a PopupWindow clipped to the display area below the status bar while keeping
 * the content where gravity placed it. The constructor wraps the content in a FrameLayout
 * container and stores the requested size. showAtLocation works out the intended rectangle, clips
 * it to the usable screen, sizes the window to the clipped part, and offsets the content with
 * margins so clipped parts fall outside the window. Helper methods read the display size and the
 * platform status bar height.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simplefax.application.Buzzer;

public class FaxViewPopupWindow extends PopupWindow {
    /**
     * Content and requested size are kept for showAtLocation; the content is added to the
     * container only when the popup is shown.
     */
    private final Context mContext;
    private final View mContentView;
    private final int mWidth;
    private final int mHeight;

    /**
     * Constructor
     *
     * @param contentView
     * @param width
     * @param height
     */
    public FaxViewPopupWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
     * Constructor
     *
     * @param contentView
     * @param width
     * @param height
     * @param focusable
     */
    public FaxViewPopupWindow(View contentView, int width, int height,
            boolean focusable) {
        super(contentView.getContext());
        setFocusable(focusable);

        PopupWindowContainer contentViewContainer = new PopupWindowContainer(
                contentView.getContext());
        // The container is the real content view; showAtLocation casts getContentView back to
        // PopupWindowContainer, so replacing it with another view type would make that cast throw.
        setContentView(contentViewContainer);

        setBackgroundDrawable(null);

        mContext = contentView.getContext();
        mContentView = contentView;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Example: display 1280x800, status bar 48, gravity TOP|LEFT, size 400x300 at x=0,y=0 gives
     * (0,0,400,300); clipped to (0,48,1280,800) it becomes (0,48,400,300), so the window is 252
     * high and a top margin of -48 keeps the content at its intended position.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        Rect displaySize = getDisplaySize(mContext);
        int statusBarHeight = getStatusBarHeight(mContext);

        Rect windowSize = new Rect();
        Gravity.apply(gravity, mWidth, mHeight, displaySize, x, y, windowSize);

        Rect popupWindowSize = new Rect(windowSize);
        // If the rectangles do not overlap, intersect returns false and leaves popupWindowSize
        // unchanged, so the popup keeps the unclipped rectangle.
        popupWindowSize.intersect(displaySize.left, displaySize.top
                + statusBarHeight, displaySize.right, displaySize.bottom);

        setWidth(popupWindowSize.width());
        setHeight(popupWindowSize.height());

        PopupWindowContainer contentViewContainer = (PopupWindowContainer) getContentView();

        FrameLayout.LayoutParams parma = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parma.setMargins(windowSize.left - popupWindowSize.left, windowSize.top
                - popupWindowSize.top, 0, 0);

        // Content fills the container, and the margins shift it back to the unclipped origin; the
        // margins are zero or negative because the clipped rectangle lies inside windowSize.
        contentViewContainer.addView(mContentView, parma);
        // Gravity 0 makes the already computed absolute left and top the window position.
        super.showAtLocation(parent, 0, popupWindowSize.left,
                popupWindowSize.top);
    }

    /**
     * Resolution of the device is obtained.
     *
     * @param context
     * @return Rect
     */
    private static Rect getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display report = wm.getDefaultDisplay();

        Point outSize = new Point();
        // CompatUtils fills outSize with the default display's width and height, giving a
        // rectangle at the origin.
        CompatUtils.getDisplaySize(report, outSize);

        return new Rect(0, 0, outSize.x, outSize.y);
    }

    /**
     * Reads the platform dimen "status_bar_height"; when that resource is missing the result is 0
     * and the popup may use the full display height.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;

        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     *
     * PopupWindow container
     *
     */
    private class PopupWindowContainer extends FrameLayout {

        public PopupWindowContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = true;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                // Hardware-KEY
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event)
                                && !event.isCanceled()) {
                            Buzzer.onBuzzer(1);
                            return result;
                        }
                    }
                    break;
                default:
                    break;
                }
            }

            return super.dispatchKeyEvent(event);
        }

    }
}
