/*
 * Checks PreviewImageView's zoom and page-turn rules by logging each listener callback as a short
 * string and comparing the tail of that log. setUp gives the view a fixed size, registers the
 * logging listener and starts a preview, so each test begins from the fitted-page state. The tests
 * then drive the view through zoomIn, zoomOut, stopPreview and the synthetic touch strokes built
 * by swipe.
 */
package jp.co.velralio.advop.simplefax.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preview page's zoom and page-change rules, as the preview screen's keys follow them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageViewTest {

  private PreviewImageView mView;
  /** Every callback, as "zoom in,out", "page prev,next" or "fling next". */
  private final List<String> mCalls = new ArrayList<String>();

  @Before
  public void setUp() {
    mView = new PreviewImageView(RuntimeEnvironment.getApplication());
    // Fixes the view at 600x800 before any preview; the 1200x1600 bitmap has the same 3:4 shape at
    // twice the size in each direction.
    mView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    mView.layout(0, 0, 600, 800);
    mView.setPreviewImageListener(new PreviewImageView.PreviewImageListener() {
      @Override
      public void notifyZoomInOutAvailability(PreviewImageView v, boolean in, boolean out) {
        // The "other " prefix makes a callback that names a different view fail the string
        // comparisons.
        mCalls.add((v == mView ? "" : "other ") + "zoom " + in + "," + out);
      }

      @Override
      public void notifyPrevNextAvailability(PreviewImageView v, boolean prev, boolean next) {
        mCalls.add((v == mView ? "" : "other ") + "page " + prev + "," + next);
      }

      @Override
      public void notifyFlingOccurredAsPageChange(boolean toNext) {
        mCalls.add("fling " + toNext);
      }
    });
    // The listener is already set, so the first zoom and page entries come from startPreview
    // itself.
    mView.startPreview(1, Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888));
  }

  /**
   * Returns the last n log entries as a list string, for example "[zoom true,false, page
   * true,true]"; fewer than n entries makes subList throw.
   */
  private String last(int n) {
    return mCalls.subList(mCalls.size() - n, mCalls.size()).toString();
  }

  @Test
  public void zoomStepsBetweenFittedPageAndLimit() {
    // Fitted page: it can zoom in but not out, and both page directions are offered.
    assertEquals("[zoom true,false, page true,true]", last(2));
    mView.zoomIn();
    // A single zoom step removes both page directions.
    assertEquals("[zoom true,true, page false,false]", last(2));
    mView.zoomIn();
    mView.zoomIn();
    // After three zoom-in steps in total, zoom in is no longer offered.
    assertEquals("[zoom false,true, page false,false]", last(2));
    mView.zoomOut();
    mView.zoomOut();
    mView.zoomOut();
    // Three zoom-out steps bring back the fitted state and its page directions.
    assertEquals("[zoom true,false, page true,true]", last(2));

    mView.stopPreview();
    int count = mCalls.size();
    mView.zoomIn();
    // After stopPreview, zoomIn adds no callback, so the log size is unchanged.
    assertEquals(count, mCalls.size());
  }

  @Test
  public void swipeTurnsTheFittedPageOnly() {
    swipe(400, 100);
    swipe(100, 400);
    // A leftward stroke (400 to 100) reports a fling to the next page, and a rightward stroke
    // reports one to the previous page.
    assertEquals("[fling true, fling false]", last(2));

    mView.zoomIn();
    int count = mCalls.size();
    swipe(400, 100);
    // When zoomed, the same stroke reports no page change.
    assertEquals(count, mCalls.size());
  }

  /**
   * Sends DOWN at fromX, then five evenly spaced events 10 ms apart at y 400, the last one UP; for
   * 400 to 100 the x values are 340, 280, 220, 160 and 100.
   */
  private void swipe(float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    int steps = 5;
    mView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
    for (int i = 1; i <= steps; i++) {
      float x = fromX + (toX - fromX) * i / steps;
      mView.onTouchEvent(MotionEvent.obtain(t, t + i * 10, i == steps ? MotionEvent.ACTION_UP
          : MotionEvent.ACTION_MOVE, x, 400, 0));
    }
  }
}
