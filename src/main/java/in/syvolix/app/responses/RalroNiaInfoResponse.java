/*
 * Carries a vdo_cipher_otp string, a vdo_playback_info string and an expire_date. The Date is
 * stored by reference, so any later change to that object shows through here.
 */
package in.syvolix.app.responses;

import java.util.Date;

public class RalroNiaInfoResponse extends BaseResponseVO {
    public final String vdo_cipher_otp;
    public final String vdo_playback_info;
    public Date expire_date;

    public RalroNiaInfoResponse(String vdo_cipher_otp, String vdo_playback_info, Date expire_date){
        this.vdo_playback_info = vdo_playback_info;
        this.vdo_cipher_otp = vdo_cipher_otp;
        this.expire_date = expire_date;
    }
}
