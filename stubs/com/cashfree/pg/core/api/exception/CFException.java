// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
package com.cashfree.pg.core.api.exception;

public class CFException extends Exception {
    public CFException(String message) {
        super(message);
    }
}
