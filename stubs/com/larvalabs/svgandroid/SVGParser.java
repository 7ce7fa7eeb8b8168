/*
 * Small replacement of the svgandroid library (outside code, served by no registry), written from the
 * project's callers. The parsing and drawing are handed on to com.caverock:androidsvg.
 */
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

/**
 * Reads SVG images.
 */
public class SVGParser {

	/**
	 * Parses a raw SVG resource.
	 *
	 * @param resources resources holding the image
	 * @param resId raw resource id
	 * @return the parsed image
	 * @throws SVGParseException when the resource is not a valid SVG
	 */
	public static SVG getSVGFromResource(Resources resources, int resId) throws SVGParseException {
		return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
	}
}
