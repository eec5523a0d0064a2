/*
 * Selects a package and a pass by id, and both ints are always written.
 */
package in.syvolix.app.requests;

public class PricingCartRequestVO extends JsonRequestVO
{
    private int package_id;
    private int pass_id;

    public PricingCartRequestVO(int package_id, int pass_id){
        this.package_id = package_id;
        this.pass_id = pass_id;
    }
}
