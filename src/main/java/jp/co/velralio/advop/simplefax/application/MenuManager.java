/*
 * Declares the options-menu callbacks for creating, preparing, item selection and closing that an
 * implementer handles.
 */
package jp.co.velralio.advop.simplefax.application;

import android.view.Menu;
import android.view.MenuItem;

public interface MenuManager {
    public boolean onCreateOptionsMenu(Menu menu);
    public boolean onOptionsItemSelected(MenuItem item);
    public boolean onPrepareOptionsMenu(Menu menu);
    public void onOptionsMenuClosed(Menu menu);
}
