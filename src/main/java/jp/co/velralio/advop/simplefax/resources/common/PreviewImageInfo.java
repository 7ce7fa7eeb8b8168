/*
 * Public-field holder that bundles a preview bitmap with its content type string and integer
 * rotation and scaling values; nothing here validates them.
 */
package jp.co.velralio.advop.simplefax.resources.common;

import android.graphics.Bitmap;

public class PreviewImageInfo {
	/*==========================================================================*/
	/* public members															*/
	/*==========================================================================*/
	/** bitmap data */
	public Bitmap bitmap_preview;
	
	/** content type */
	public String content_type;
	
	/** rotation */
	public int rotate;
	
	/** scaling */
	public int scale;
}
