package jp.co.velralio.advop.simplefax.resources.common;

/**
 * Public fields only; uneditable is a boxed Boolean, so it may be null as well as true or false.
 */
public class Caption {
	/*==========================================================================*/
	/* public members															*/
	/*==========================================================================*/
	/** caption id */
	public String id;
	
	/** tag id */
	public String tagset_id;
	
	/** caption label */
	public String label;
	
	/** not editable */
	public Boolean uneditable;
}
