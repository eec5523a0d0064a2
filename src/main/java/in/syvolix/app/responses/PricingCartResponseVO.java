/*
 * Carries a cart Transaction, a list of feature strings and user_info text; the constructor also
 * sets the inherited success and message fields, and only transaction is final.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Transaction;

import java.util.ArrayList;

public class PricingCartResponseVO extends BaseResponseVO {
    public final Transaction transaction;
    public String user_info;
    public ArrayList<String> features;

    public PricingCartResponseVO(Transaction transaction, boolean success, String message, ArrayList<String> features, String user_info) {
        this.transaction = transaction;
        this.success = success;
        this.message = message;
        this.features = features;
        this.user_info = user_info;
    }
}
