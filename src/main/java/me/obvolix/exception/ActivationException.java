/*
 * Checked exception that carries a bit set of activation errors, so one throw can report several
 * invalid fields at once.
 */
package me.obvolix.exception;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActivationException extends Exception {
	public static final int TYPE_INVALID_EMAIL = 0b1;
	public static final int TYPE_INVALID_PASSWORD = 0b10;
	public static final int TYPE_TERMS = 0b100;
	public static final int TYPE_INVALID_PHONE_NUMBER = 0b1000;

	private static final int TYPE_MASK = 0b1111;

	private final int errorType;

	public ActivationException(@ErrorType int errorType, String detailMessage) {
		super(detailMessage);
		this.errorType = errorType;
	}

	public @ErrorType int getErrorType() {
		return errorType;
	}

	/**
	 * Masks to the four known bits and requires every bit of type to be set. For errorType 0b101
	 * (email plus terms), TYPE_TERMS gives true since 0b101 & 0b100 = 0b100, while
	 * TYPE_INVALID_PASSWORD gives false.
	 */
	public boolean hasError(@ErrorType int type) {
		int errorCode = errorType & TYPE_MASK;
		return (errorCode & type) == type;
	}

	@IntDef(flag = true, value = {
		TYPE_INVALID_EMAIL,
		TYPE_INVALID_PASSWORD,
		TYPE_TERMS,
		TYPE_INVALID_PHONE_NUMBER
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ErrorType {}
}
