/*
 * Stand-in for the payment (billing) service, which can't be had here. It answers unpaid; only a
 * test's own call to setPaid may change that.
 */
package billing;

public class PayService {
	private static boolean paid = false;

	/** Asks for the amount to be paid; true only when the payment was made. */
	public static boolean pay(String amount) {
		return paid;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}
}
