package com.rennonex.app.android.shared;

/**
 * Exception thrown when encoded data could not be decoded.
 */
public
class			Base64DecoderException
	extends		Exception
{
	/**
	 * An explicit version keeps the serialized form stable across rebuilds.
	 */
	private static final long serialVersionUID = 1L;
}
