/*
 * Builds the "g/user/partner-login" call, answered with the same LoginXdhStudentRes type as the
 * other login request. It sends a partner and an identity, and adds an id system only when one was
 * set.
 */
package com.zaltator.secondary.e.login;

import android.content.Context;

import com.zaltator.secondary.model.bean.LoginXdhStudentRes;
import com.zaltator.secondary.request.BaseRequest;

import org.json.JSONException;

public class PartnerLoginRequest extends BaseRequest<LoginXdhStudentRes> {

    private String partner;

    private String identityV2;

    /**
     * -1 marks "not set"; any other value, including 0, is sent.
     */
    private int idSystem=-1;

    public PartnerLoginRequest(Context context) {
        super(context);
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setIdentityV2(String identityV2) {
        this.identityV2 = identityV2;
    }

    @Override
    protected void fillParams() throws JSONException {
        putParam("partner", partner);
        putParam("identity_v2", identityV2);
        // With the default -1 the id_system key is left out entirely rather than sent as -1.
        if (idSystem != -1) {
            putParam("id_system", idSystem);
        }
    }

    public void setIdSystem(int idSystem) {
        this.idSystem = idSystem;
    }

    @Override
    protected String getMethodName() {
        return "g/user/partner-login";
    }
}
