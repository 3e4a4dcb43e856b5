/*
 * Maps the lowercase status strings to enum constants and back, returning null for any string
 * without a match.
 */
package jp.co.cyberagent.base.parrot;

public enum  ParrotPurchaseStatus {
    INITIATED("initiated"),
    CHARGED("charged"),
    REFUNDED("refunded");

    ParrotPurchaseStatus(String status) {
        this.status = status;
    }

    /**
     * Compares against each constant's string in turn. Null or an unmatched string like "failed"
     * returns null.
     */
    public static ParrotPurchaseStatus of(String status) {
        for (ParrotPurchaseStatus type : ParrotPurchaseStatus.values()) {
            if (type.status.equals(status)) {
                return type;
            }
        }
        return null;
    }

    private final String status;
}
