package jp.co.velralio.advop.simplefax.activity;

/**
 * This interface is implemented by parent Activity of
 * SpecifiedDestinationFragment
 */
public interface AddressOperationManagerInterface {

	/**
	 * User presses 'OK' key
	 */
	public void notifyOkKeyPress();

	/**
	 * User presses 'Yes' key in case of selected caption is missing
	 */
	public void notifyYesKeyPressed(boolean isKeyPressedOnSpecifiedFragment);

	/**
	 * User presses 'No' key in case of selected caption is missing
	 */
	public void notifyNoKeyPressed(boolean isKeyPressedOnSpecifiedFragment);

	/**
	 * Change state of focused Entry in SpecifiedDestinationFragment
	 */
	public void notifyChangeOfSelectedCaption();

}
