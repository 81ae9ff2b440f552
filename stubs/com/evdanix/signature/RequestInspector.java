// Stand-in for the maker's signature module (com.evdanix.signature): no registry serves it.
package com.evdanix.signature;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the platform, the token and a signature to every request, under the parameter names given
 * to SignatureUtils.init. The signature is the MD5 of the request's parameters sorted by name,
 * each written as name followed by value, with the sign key appended. Form posts carry the added
 * fields in the form; every other request carries them in the query.
 */
public class RequestInspector implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String platformName = SignatureUtils.getKeyName(SignatureUtils.KEY_PLATFORM);
        String tokenName = SignatureUtils.getKeyName(SignatureUtils.KEY_TOKEN);
        String signName = SignatureUtils.getKeyName(SignatureUtils.KEY_SIGN);

        TreeMap<String, String> params = new TreeMap<String, String>();
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        FormBody form = request.body() instanceof FormBody ? (FormBody) request.body() : null;
        if (form != null) {
            for (int i = 0; i < form.size(); i++) {
                params.put(form.name(i), form.value(i));
            }
        }
        TreeMap<String, String> added = new TreeMap<String, String>();
        if (platformName != null) {
            added.put(platformName, SignatureUtils.PLATFORM);
        }
        if (tokenName != null) {
            added.put(tokenName, SignatureUtils.getToken());
        }
        params.putAll(added);

        if (signName != null) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                text.append(p.getKey()).append(p.getValue() == null ? "" : p.getValue());
            }
            text.append(SignatureUtils.getSignKey());
            added.put(signName, MD5.GetMD5Code(text.toString()));
        }

        Request.Builder builder = request.newBuilder();
        if (form != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                formBuilder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            for (Map.Entry<String, String> p : added.entrySet()) {
                formBuilder.add(p.getKey(), p.getValue());
            }
            builder.method(request.method(), formBuilder.build());
        } else {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> p : added.entrySet()) {
                urlBuilder.setQueryParameter(p.getKey(), p.getValue());
            }
            builder.url(urlBuilder.build());
        }
        return chain.proceed(builder.build());
    }
}
