/*
 * Gson model of the token service reply; Code 0 marks success and Data holds the credentials.
 */
package com.tellelix.cos.credential;

public class MidCredentialResult {

    // 拉取结果
    public int Code;
    public MidCredential Data;
    public String Message;

    public boolean isSuccessful(){
        return Code == 0;
    }
}
