package com.selbero.azimov.services;

import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Model;

/**
 * Builds an ApiRequest to a platform endpoint: the endpoint's URL with the current pid as the
 * "pid" parameter, and the signed-in user's token as a Bearer authorization.
 */
public final class EbApiRequest {

    private EbApiRequest() {
    }

    public static ApiRequest with(EbApiEndpoint endpoint) {
        String url = endpoint.getUrl();
        String pid = Model.getPid();
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(pid)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("pid", pid).build().toString();
        }

        ApiRequest request = ApiRequest.with(Controller.getContext(), url);
        String token = Sync.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.withHeader("Authorization", "Bearer " + token);
        }
        return request;
    }
}
