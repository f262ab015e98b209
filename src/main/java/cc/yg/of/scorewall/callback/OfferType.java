/*
 * Enum with a single constant, OFFER, whose getCode returns 7.
 */
package cc.yg.of.scorewall.callback;

public enum OfferType {
    OFFER(7);


    private final int code;

    OfferType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
