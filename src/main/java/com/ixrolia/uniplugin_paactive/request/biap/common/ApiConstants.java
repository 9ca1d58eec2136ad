/*
 * Base URLs and endpoint paths for the face service. A request URL is a base chosen in Biap plus
 * one METHOD_ path, and that same path is also passed to the signature.
 */
package com.ixrolia.uniplugin_paactive.request.biap.common;

public class ApiConstants {
    public static final String ACE_BIO = "https://face-ai.pingan.com.cn/v1/bioland";
    //亚太测试地址
    public static final String URL_TEST = "https://biap-is-stg.pa18.com:10030";
    //亚太生产地址
    public static final String URL_PRODUCT = "https://biap-is.pa18.com";
    //亚太活体检测
    public static final String METHOD_BIO = "/biap/face/v1/biodetections";
    //亚太人脸比对
    public static final String METHOD_FACE_COMPARE = "/biap/face/v1/comparison";
    //亚太活体比照
    public static final String METHOD_ID_COMPARE = "/biap/face/v3/idcomparison";
    //POST请求
    public static final String POST = "POST";
}
