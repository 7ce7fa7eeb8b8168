package jp.co.velralio.advop.simpleapp.common;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Greys out or restores a key or a list row, as the fax main screen does with its keys.
 */
public class KeyAvailability {

	/**
	 * Enables the view and shows it at full opacity, or disables it and dims it to 30 %. A
	 * selected view keeps full opacity. Null, INVISIBLE and GONE views are left untouched.
	 *
	 * @param view key or row
	 * @param available true to restore, false to grey out
	 */
	public static void setKeyAvailability(View view, boolean available) {
		if (view != null
				&& view.getVisibility() != View.INVISIBLE
				&& view.getVisibility() != View.GONE) {
			// Clears the pressed look when a held key is disabled.
			if (view.isPressed() && !available) {
				view.setPressed(false);
			}
			view.setEnabled(available);
			// A zero-length animation with fillAfter holds the alpha until another animation
			// replaces it.
			float alpha = (available || view.isSelected()) ? 1.0f : 0.3f;
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillBefore(false);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		}
	}
}
