package com.pelsazo.zzb.Model;

/**
 * The STS token answer that OssUpload reads with Gson: the temporary credentials of the OSS client.
 */
public class OssModel {

    private Credentials Credentials;

    public Credentials getCredentials() {
        return Credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.Credentials = credentials;
    }

    public static class Credentials {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String SecurityToken;
        private String Expiration;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public String getExpiration() {
            return Expiration;
        }
    }
}
