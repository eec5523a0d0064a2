/*
 * Holds the values returned for starting a payment: a key, several hashes, the amount, product and
 * customer details, a transaction id and three URLs. Every field is a final String, set once by
 * the constructor in the same order as the parameters.
 */
package in.syvolix.app.responses;

public class PaymentHashResponseVO extends BaseResponseVO {

    public final String key;
    public final String hash; //HASH FOR PAYMENT
    public final String mobile_sdk_hash; //HASH FOR MOBILE SDK
    public final String vas_sdk_hash; //HASH FOR VAS SDK
    public final String amount;
    public final String productinfo;
    public final String firstname;
    public final String email;
    public final String txnid;
    public final String surl;
    public final String furl;
    public final String curl;
    public final String user_credentials;
    public final String phone_no;

    /**
     * Stores each argument unchanged and without checks, so nulls pass through; amount stays a
     * String.
     */
    public PaymentHashResponseVO(String key, String hash, String mobile_sdk_hash, String vas_sdk_hash, String amount,
                                 String productinfo, String firstname, String email, String txnid, String surl,
                                 String furl, String curl, String user_credentials, String phone_no) {
        this.key = key;
        this.hash = hash;
        this.mobile_sdk_hash = mobile_sdk_hash;
        this.vas_sdk_hash = vas_sdk_hash;
        this.amount = amount;
        this.productinfo = productinfo;
        this.firstname = firstname;
        this.email = email;
        this.txnid = txnid;
        this.surl = surl;
        this.furl = furl;
        this.curl = curl;
        this.user_credentials = user_credentials;
        this.phone_no = phone_no;
    }
}
