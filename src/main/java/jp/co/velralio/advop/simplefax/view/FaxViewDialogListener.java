/*
 * Listener callback that receives the int item chosen in a dialog.
 */
package jp.co.velralio.advop.simplefax.view;

import java.util.EventListener;

public interface FaxViewDialogListener extends EventListener {
	public void onClickDialog(int item);
}
