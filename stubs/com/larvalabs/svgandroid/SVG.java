/*
 * Small replacement of the svgandroid library (outside code, served by no registry), written from the
 * project's callers. The parsing and drawing are handed on to com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.graphics.drawable.PictureDrawable;

/**
 * A parsed SVG image.
 */
public class SVG {

	private final com.caverock.androidsvg.SVG mSvg;

	SVG(com.caverock.androidsvg.SVG svg) {
		mSvg = svg;
	}

	/**
	 * @return a drawable that draws the image at its document size
	 */
	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(mSvg.renderToPicture());
	}
}
