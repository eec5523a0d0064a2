/*
 * Gathers a merchant reference and the payer's name, contact, location, agent and gateway into the
 * body of a payment hash request.
 */
package in.syvolix.app.requests;

public class PaymentHashRequestVO extends JsonRequestVO
{
    private int merchant_ref_no;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;
    private String city;
    private String state;
    private String agent;
    /**
     * Unlike the other fields this one is public, and as a primitive long it is always written, 0
     * included. Gson leaves out null strings by default.
     */
    public long payment_gateway;

    public PaymentHashRequestVO(int merchant_ref_no, String first_name, String last_name, String email, String phone, String city, String state, String agent, long payment_gateway) {
        this.merchant_ref_no = merchant_ref_no;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.phone = phone;
        this.city = city;
        this.state = state;
        this.agent = agent;
        this.payment_gateway = payment_gateway;
    }
}
