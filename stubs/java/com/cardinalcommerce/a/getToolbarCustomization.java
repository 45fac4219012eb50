// Stand-in for Cardinal Commerce's JSON parse exception (obfuscated as
// com.cardinalcommerce.a.getToolbarCustomization; the SDK is not served by Maven Central).
package com.cardinalcommerce.a;

public class getToolbarCustomization extends Exception {
    private final int position;
    private final int errorType;
    private final Object unexpectedObject;

    public getToolbarCustomization(int position, int errorType, Object unexpectedObject) {
        super("Unexpected token " + unexpectedObject + " at position " + position + " (error type " + errorType + ")");
        this.position = position;
        this.errorType = errorType;
        this.unexpectedObject = unexpectedObject;
    }

    public int getPosition() {
        return position;
    }

    public int getErrorType() {
        return errorType;
    }

    public Object getUnexpectedObject() {
        return unexpectedObject;
    }
}
