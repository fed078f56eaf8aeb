/*
 * Checks that ActivationException keeps several error flags as bits of one int and tests them as
 * masks.
 */
package me.obvolix.exception;

import org.junit.Test;

import static me.obvolix.exception.ActivationException.TYPE_INVALID_EMAIL;
import static me.obvolix.exception.ActivationException.TYPE_INVALID_PASSWORD;
import static me.obvolix.exception.ActivationException.TYPE_INVALID_PHONE_NUMBER;
import static me.obvolix.exception.ActivationException.TYPE_TERMS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivationExceptionTest {

    @Test
    public void eachFlagIsToldApart() {
        ActivationException e = new ActivationException(TYPE_INVALID_EMAIL | TYPE_INVALID_PHONE_NUMBER, "");
        assertTrue(e.hasError(TYPE_INVALID_EMAIL));
        assertTrue(e.hasError(TYPE_INVALID_PHONE_NUMBER));
        // A mask of several flags matches only when all its bits are set: EMAIL with TERMS fails
        // because TERMS is absent.
        assertTrue(e.hasError(TYPE_INVALID_EMAIL | TYPE_INVALID_PHONE_NUMBER));
        assertFalse(e.hasError(TYPE_INVALID_PASSWORD));
        assertFalse(e.hasError(TYPE_TERMS));
        assertFalse(e.hasError(TYPE_INVALID_EMAIL | TYPE_TERMS));
        assertTrue(new ActivationException(0b1111, "").hasError(TYPE_INVALID_PASSWORD | TYPE_TERMS));
        // A bit above the low four is expected not to be reported even when set.
        assertFalse(new ActivationException(0b10000, "").hasError(0b10000));
    }
}
