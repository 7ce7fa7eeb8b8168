/*
 * Plain data holder pairing a self reference string with an array of Caption entries; the public
 * fields are not validated.
 */
package jp.co.velralio.advop.simplefax.resources.common;

public class CaptionList {
	/*==========================================================================*/
	/* public members															*/
	/*==========================================================================*/
	/** upper resource */
	public String self;
	
	/** caption list */
	public Caption[] array;
}
