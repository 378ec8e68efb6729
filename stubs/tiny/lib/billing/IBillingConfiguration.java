// Stand-in for the billing library's configuration interface: the salt and the public key that
// billing code looks up through ExFactory.
package tiny.lib.billing;

public interface IBillingConfiguration {
	byte[] getSalt();

	String getPublicKey();
}
