/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getThumbnailPath: {filePath, rotate}.
 */
public class FilePathResponseBody extends Element {

	public FilePathResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getFilePath() {
		return getStringValue("filePath");
	}

	public int getRotate() {
		Integer rotate = getIntegerValue("rotate");
		return rotate == null ? 0 : rotate.intValue();
	}
}
