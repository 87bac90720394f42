package unnamed;

/**
 * Stand-in for the billing SDK's key verifier (GameConstants.unlockFeature calls
 * submit(payCode + ",1", extra) and grants the purchase only on true).
 * There is no billing service here, so a purchase stays unpaid: submit answers false.
 * Only a test's own call to setPaid(true) makes it answer paid; nothing else sets it.
 */
public class KeyVerifier {

    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean submit(String payArg, String extra) {
        return paid;
    }
}
