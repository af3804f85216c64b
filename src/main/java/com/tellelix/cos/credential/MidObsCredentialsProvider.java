/*
 * Supplies temporary keys to the com.obs.services client through IObsCredentialsProvider.
 * getSecurityKey calls getCosCredentials, which reuses the cached MidCredential while its time
 * window holds. Otherwise it runs postRequestCredentials, a blocking OkHttp POST whose multipart
 * form carries bucket, region and cloud type as JSON, and parses the reply into
 * MidCredentialResult. Both synchronized methods lock this instance, so concurrent callers wait on
 * one fetch instead of starting several.
 */
package com.tellelix.cos.credential;

import android.text.TextUtils;

import com.tellelix.MidSdk;
import android.util.Log;

import com.google.gson.Gson;
import com.obs.services.IObsCredentialsProvider;
import com.obs.services.internal.security.LimitedTimeSecurityKey;
import com.obs.services.model.ISecurityKey;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import shade.okhttp3.MultipartBody;
import shade.okhttp3.OkHttpClient;
import shade.okhttp3.Request;
import shade.okhttp3.RequestBody;
import shade.okhttp3.Response;
import shade.okhttp3.ResponseBody;

public class MidObsCredentialsProvider implements IObsCredentialsProvider {
    private final static String DO_GET_TOKEN = "https://token-service.example/GetToken";

    private final static String[] RESOURCE_LIST = new String[]{"/*"};
    private final String bucket;
    private final String region;
    private final String cloudType;

    private MidCredential credentials;

    public MidObsCredentialsProvider(String bucket, String region, String cloudType) {
        this.bucket = bucket;
        this.region = region;
        // A null or empty cloudType falls back to "HWY".
        this.cloudType = TextUtils.isEmpty(cloudType) ? "HWY" : cloudType;
    }

    private RequestBody createCredentialsRequestBody(){

        Map<String, Object> credentialsData = new HashMap<>();

        credentialsData.put("ActionList", null);
        credentialsData.put("ResourceList", RESOURCE_LIST);
        credentialsData.put("Bucket", bucket);
        credentialsData.put("Region", region);
        credentialsData.put("CloudType", cloudType);

        Log.d("MS", "credentials data:" + new Gson().toJson(credentialsData));

        // The whole parameter map is sent as JSON in a single form part named "StsParaModel".
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("StsParaModel", new Gson().toJson(credentialsData))
                .build();

        return requestBody;
    }

    private synchronized boolean getCosCredentials(){
        // A cache hit checks only the time window. The 60 second margin in checkCredentialsTime
        // forces a refetch before actual expiry.
        if(null != credentials && credentials.checkCredentialsTime()){
            return true;
        }

        MidCredentialResult midCredentialResult = postRequestCredentials();
        // After a failed request or a non-zero Code, the previous credentials are kept, so the
        // result below depends on whether they are still valid.
        if(null != midCredentialResult && midCredentialResult.isSuccessful()){
            credentials = midCredentialResult.Data;
            Log.d("MS.cos", "credentials updated");
        }

        return null != credentials && credentials.hasValid();
    }

    private MidCredentialResult postRequestCredentials(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();
        // The "obs.token.url" config entry is used when non-empty; otherwise the built-in
        // DO_GET_TOKEN is used.
        Request request = new Request.Builder()
                .url(TextUtils.isEmpty(MidSdk.Config.customConfigReader().readMS("obs.token.url"))
                        ? DO_GET_TOKEN : MidSdk.Config.customConfigReader().readMS("obs.token.url"))
                .post(createCredentialsRequestBody())
                .build();
        // execute blocks the calling thread, so this must not run on Android's main thread;
        // try-with-resources closes the response. A non-2xx status, missing body or IOException
        // all end in null.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if(response.isSuccessful() && null != body){
                String credentialsData = body.string();
                return new Gson().fromJson(credentialsData, MidCredentialResult.class);
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public synchronized ISecurityKey getSecurityKey() {
        // Null tells the caller that no usable credentials are available.
        if(!getCosCredentials()){
            return null;
        }

        ISecurityKey securityKey = new LimitedTimeSecurityKey(credentials.TmpSecretId, credentials.TmpSecretKey, credentials.Token);
        return securityKey;
    }

    /**
     * Keys come only from the token service, so setting one directly is refused.
     */
    @Override
    public void setSecurityKey(ISecurityKey securityKey) {
        throw new UnsupportedOperationException( "EcsObsCredentialsProvider class does not support this method");
    }

}
