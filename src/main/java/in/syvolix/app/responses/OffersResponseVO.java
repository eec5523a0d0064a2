/*
 * Carries a list of Offer objects in a response that extends BaseResponseVO.
 */
package in.syvolix.app.responses;

import in.syvolix.app.models.Offer;

import java.util.ArrayList;

public class OffersResponseVO extends BaseResponseVO{
    public final ArrayList<Offer> datalist;

    public OffersResponseVO(ArrayList<Offer> datalist) {
        this.datalist = datalist;
    }
}
