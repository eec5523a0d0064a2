/*
 * Response for an offer cart. It holds an OfferTransction, feature strings, base pack details,
 * user info and a coupon, plus the inherited success flag and message. Only transaction is final;
 * the other fields can be changed after construction.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.OfferTransction;

import java.util.ArrayList;

public class OfferCartResponseVO extends BaseResponseVO {

    public final OfferTransction transaction;
    public ArrayList<String> features;
    public boolean havenot_base;
    public String base_pack_name;
    /**
     * A boxed Integer, so unlike the primitive ints in these responses it can hold null.
     */
    public Integer base_pack_id;
    public String user_info;
    public String coupon;


    public OfferCartResponseVO(OfferTransction transaction, boolean success, String message, ArrayList<String> features, boolean havenot_base, String base_pack_name, Integer base_pack_id, String user_info, String coupon) {
        this.transaction = transaction;
        this.success = success;
        this.message = message;
        this.features = features;
        this.havenot_base = havenot_base;
        this.base_pack_name = base_pack_name;
        this.base_pack_id = base_pack_id;
        this.user_info = user_info;
        this.coupon = coupon;
    }
}
