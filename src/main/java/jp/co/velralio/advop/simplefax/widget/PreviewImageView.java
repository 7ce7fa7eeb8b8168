package jp.co.velralio.advop.simplefax.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one page of the send preview.<br>
 * The page starts fitted to the view. The zoom keys step it up to 4 times the fitted size and back.
 * On the fitted page a swipe changes the page; on a zoomed page a swipe moves the page instead, so
 * the page keys are offered only while the page is fitted.
 */
public class PreviewImageView extends ImageView {

  private static final String TAG = "KF:WG:PrvImgView";

  /** Zoom factors over the fitted size; level 0 is the fitted page. */
  private static final float[] ZOOM_FACTORS = {1.0f, 2.0f, 4.0f};

  /**
   * Receives the state changes of a preview view. Each call names the view it comes from.
   */
  public interface PreviewImageListener {
    /** Called when the page is shown or its zoom level changes. */
    public void notifyZoomInOutAvailability(PreviewImageView view, boolean isZoomInAvailable,
        boolean isZoomOutAvailable);

    /** Called when the page is shown or its zoom level changes. */
    public void notifyPrevNextAvailability(PreviewImageView view, boolean isPrevAvailable,
        boolean isNextAvailable);

    /**
     * Called when a swipe on the fitted page asks for another page.
     *
     * @param is_direction_for_nextpage true for the next page (finger moved left)
     */
    public void notifyFlingOccurredAsPageChange(boolean is_direction_for_nextpage);
  }

  private PreviewImageListener mListener;

  /** The page being previewed; null when not previewing. */
  private Bitmap mBitmap;

  /** The page reduced to the view by area averaging, shown at level 0. */
  private Bitmap mFitBitmap;

  /** The bitmap last given to the ImageView. */
  private Bitmap mShownBitmap;

  private int mZoomLevel;

  /** Point of the page (0.0 - 1.0 of its width and height) shown at the view centre. */
  private float mCenterX = 0.5f;
  private float mCenterY = 0.5f;

  private final Matrix mMatrix = new Matrix();

  private GestureDetector mGestureDetector;

  public PreviewImageView(Context context) {
    super(context);
    init(context);
  }

  public PreviewImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    setScaleType(ScaleType.MATRIX);
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDown(MotionEvent e) {
        return true;
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mZoomLevel > 0) {
          float scale = getFitScale() * ZOOM_FACTORS[mZoomLevel];
          mCenterX += distanceX / (mBitmap.getWidth() * scale);
          mCenterY += distanceY / (mBitmap.getHeight() * scale);
          applyZoom();
        }
        return true;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only the fitted page turns; a negative X velocity (finger moved left) means the next page.
        if (mZoomLevel == 0 && mListener != null) {
          mListener.notifyFlingOccurredAsPageChange(velocityX < 0F);
        }
        return true;
      }
    });
  }

  public void setPreviewImageListener(PreviewImageListener listener) {
    mListener = listener;
  }

  /**
   * Shows the page fitted to the view.
   *
   * @param scale sample size the bitmap was decoded with (1 = full size); the fitted page does not
   *     depend on it
   * @param bmp page image
   */
  public void startPreview(int scale, Bitmap bmp) {
    Log.i(TAG, "startPreview scale:" + scale);
    mBitmap = bmp;
    mFitBitmap = null;
    mZoomLevel = 0;
    mCenterX = 0.5f;
    mCenterY = 0.5f;
    applyZoom();
    notifyAvailability();
  }

  /**
   * Ends the preview of a page that is no longer focused: it returns to the fitted size and no
   * longer reacts to zoom or swipes.
   */
  public void stopPreview() {
    if (mBitmap != null) {
      mZoomLevel = 0;
      mCenterX = 0.5f;
      mCenterY = 0.5f;
      applyZoom();
    }
    mBitmap = null;
  }

  public void zoomIn() {
    if (mBitmap != null) {
      if (mZoomLevel < ZOOM_FACTORS.length - 1) {
        mZoomLevel++;
        applyZoom();
      }
      notifyAvailability();
    }
  }

  public void zoomOut() {
    if (mBitmap != null) {
      if (mZoomLevel > 0) {
        mZoomLevel--;
        applyZoom();
      }
      notifyAvailability();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mBitmap == null) {
      return super.onTouchEvent(event);
    }
    mGestureDetector.onTouchEvent(event);
    return true;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mFitBitmap = null;
    if (mBitmap != null) {
      applyZoom();
    }
  }

  private void notifyAvailability() {
    if (mListener != null) {
      mListener.notifyZoomInOutAvailability(this, mZoomLevel < ZOOM_FACTORS.length - 1, mZoomLevel > 0);
      mListener.notifyPrevNextAvailability(this, mZoomLevel == 0, mZoomLevel == 0);
    }
  }

  /** Scale that fits the whole page in the view. */
  private float getFitScale() {
    return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
  }

  /**
   * Draws the page at the current zoom level around mCenterX/mCenterY. Until the view has a size,
   * nothing is drawn; onSizeChanged draws it then.
   */
  private void applyZoom() {
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    if (viewWidth == 0 || viewHeight == 0) {
      return;
    }
    float scale = getFitScale() * ZOOM_FACTORS[mZoomLevel];
    Bitmap shown = mBitmap;
    if (mZoomLevel == 0 && scale < 1.0f) {
      // A reduced page is averaged over pixel areas, which keeps thin lines visible.
      if (mFitBitmap == null) {
        mFitBitmap = PreviewImageUtils.createScaledBitmap(mBitmap,
            Math.max(1, Math.round(mBitmap.getWidth() * scale)),
            Math.max(1, Math.round(mBitmap.getHeight() * scale)),
            PreviewImageUtils.SCALE_AREA_AVARAGING);
      }
      shown = mFitBitmap;
    }
    float shownWidth = mBitmap.getWidth() * scale;
    float shownHeight = mBitmap.getHeight() * scale;
    mCenterX = clampCenter(mCenterX, viewWidth, shownWidth);
    mCenterY = clampCenter(mCenterY, viewHeight, shownHeight);
    float shownScale = shownWidth / shown.getWidth();
    mMatrix.setScale(shownScale, shownScale);
    mMatrix.postTranslate(viewWidth / 2f - mCenterX * shownWidth, viewHeight / 2f - mCenterY * shownHeight);
    if (getDrawable() == null || shown != mShownBitmap) {
      mShownBitmap = shown;
      setImageBitmap(shown);
    }
    setImageMatrix(mMatrix);
  }

  /**
   * Keeps the page covering the view: a page smaller than the view stays centred, a larger one
   * cannot move past its edges.
   */
  private static float clampCenter(float center, int viewSize, float shownSize) {
    if (shownSize <= viewSize) {
      return 0.5f;
    }
    float half = viewSize / 2f / shownSize;
    return Math.max(half, Math.min(1.0f - half, center));
  }
}
