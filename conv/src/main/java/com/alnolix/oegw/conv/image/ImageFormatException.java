/*
 * Signals an image that cannot be decoded or shown with the chosen palette.
 */
package com.alnolix.oegw.conv.image;

import com.alnolix.util.exception.NotSupportedException;

public class ImageFormatException extends NotSupportedException
{
	public ImageFormatException() {
	}

	public ImageFormatException(String message) {
		super(message);
	}
}
