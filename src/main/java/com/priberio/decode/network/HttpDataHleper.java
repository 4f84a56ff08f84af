/*
 * Builds the server URLs and performs the SDK's HTTP exchanges. sdkCheck, sendCodeInformation and
 * checkMachineModel turn device and scan data held in Constants into a JSON body. Their transport
 * is either submitData or submitPostStringData, and both POST the text and read a 200 reply
 * through dealResponseResult. The two transports report failure differently: submitData returns
 * null or throws, while submitPostStringData returns the status code or an "err: " text. The
 * endpoint strings are mutable static state, shared by every caller and changed by the two
 * setScanUrl overloads.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.NewProduct;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.utils.LocaleUtil;
import com.priberio.decode.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class HttpDataHleper {


    private static final String TAG = "HttpDataHleper";

    private static final String HEAD_URL = "http://";
    private static String OUT_URL = "scan.example/app";//外网
    private static final int OUT = 0;
    private static String IN_URL = "192.168.1.119:8081";//内网
    private static final int INT = 1;
    private static String TEST_URL = "192.168.1.116:8081";//内网
    private static final int TEST = 2;

    /**
     * The URL strings below are concatenated once, when the class loads. Reassigning BASR_URL
     * later affects only what setScanUrl rebuilds.
     */
    private static String BASR_URL = OUT_URL;

    private static final String PLUGIN_URL = "/plugins/";

    private static final String SCAN = "scan";
    private static final String CHECKSDK = "checksdk";

    //检测sdk 授权是否有效
    public static String SDKCHECKHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + CHECKSDK;

    //上传防伪信息查询防伪地址
    public static String SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL
            + SCAN;

    //机型检测地址
    public static String CHECK_MECHINE_MODEL_URL = HEAD_URL + BASR_URL
            + PLUGIN_URL + "/ncompatibleModel/check";

    /**
     * 溯源码解析数据日志
     */
    public static String SDK_DATA_UPLOAD_URL = "http://upload.example:8011/decodeinfos/insert";

    /**
     * If the host app's package is not listed in R.array.apps_package_name, this returns false and
     * nothing is changed. An unknown netType leaves BASR_URL as it was, but the scan URL is still
     * rebuilt and true is returned.
     */
    public static boolean setScanUrl(int netType, Context context) {

        if (!isPriberioKeyOk(context)) {
            return false;
        }

        switch (netType) {
            case OUT:
                BASR_URL = OUT_URL;
                break;
            case INT:
                BASR_URL = IN_URL;
                break;
            case TEST:
                BASR_URL = TEST_URL;
                break;
        }
        // Only the scan URL follows the new base. The check URL and the model-check URL keep the
        // base they were built with.
        SCANQUERYHTTPURL = HEAD_URL + BASR_URL + PLUGIN_URL + SCAN;

        return true;
    }

    public static boolean setScanUrl(String url, Context context) {
        SCANQUERYHTTPURL = HEAD_URL + url + PLUGIN_URL + SCAN;
        SDKCHECKHTTPURL = HEAD_URL + url + PLUGIN_URL + CHECKSDK;

        Logger.log(TAG, "SCANQUERYHTTPURL:" + SCANQUERYHTTPURL);
        Logger.log(TAG, "SDKCHECKHTTPURL:" + SDKCHECKHTTPURL);
        return true;
    }


    private static boolean isPriberioKeyOk(Context context) {

        // The package name must match an array entry exactly, with case and whitespace
        // significant.
        String packName = context.getPackageName();
        if (packName == null || packName.equals("")) {
            return false;
        }
        String[] rs = context.getResources().getStringArray(R.array.apps_package_name);

        for (String temp : rs) {
            if (temp.equals(packName)) return true;
        }
        return false;
    }


    public static boolean isEmptyString(String adress) {
        // Returns true only when the string is non-null and has at least one character.
        if (adress != null && adress.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * sdk 安全验证
     */
    public static String sdkCheck(String packagename, String suntechkey) {


        // If either argument is null, no request is sent and the result is null.
        if (packagename == null || suntechkey == null) {
            return null;
        }

        String sendString = null;
        String strResult = null;
        try {
            JSONObject jsondata = new JSONObject();
            jsondata.put("packagename", packagename);
            jsondata.put("suntechkey", suntechkey);
            jsondata.put("ostype", "0");


            // A missing user name is replaced by "-1" and written back to the shared Constants
            // field, so later requests see it too.
            if (Constants.userName == null || Constants.userName.length() == 0) {
                Constants.userName = (-1) + "";
            }
            jsondata.put("userid", Constants.userName);
            jsondata.put("addr", Constants.address);
            jsondata.put("timestamp", System.currentTimeMillis() + "");
            jsondata.put("imei", Constants.imei);
            jsondata.put("model", Constants.model);
            jsondata.put("osversion", Constants.osVersion);
            jsondata.put("lang", Locale.getDefault().getLanguage());

            // -1 marks an unknown coordinate, which is sent as an empty string instead of a
            // number.
            if (Constants.longitude == -1) {
                jsondata.put("lon", "");
            } else {
                jsondata.put("lon", Constants.longitude);
            }

            if (Constants.latitude == -1) {
                jsondata.put("lat", "");
            } else {

                jsondata.put("lat", Constants.latitude);
            }
            sendString = jsondata.toString();
            Logger.log(TAG, "---sdkCheck SDKCHECKHTTPURL:" + SDKCHECKHTTPURL);
            Logger.log(TAG, "----sdkCheck params:" + sendString);
            // submitData gives null for any non-200 status, and its exceptions are caught below.
            // The caller therefore sees null both for a refusal at the HTTP level and for a
            // network failure.
            strResult = submitData(SDKCHECKHTTPURL, sendString, null, RequestMethod.POST.name(), "UTF-8", "application/json");
            Logger.log(TAG, "sdkCheck http result:" + strResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }


    /**
     * 上传防伪信息查询防伪
     */
    public static String sendCodeInformation(String sendString) {
        // Posts an already-built JSON string to the current scan URL. As with sdkCheck, failures
        // come back as null.
        String strResult = null;
        try {
            Logger.log(TAG, "SCANQUERYHTTPURL:" + SCANQUERYHTTPURL);
            strResult = submitData(SCANQUERYHTTPURL, sendString, null, RequestMethod.POST.name(), "UTF-8", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strResult;
    }


    //机型自适应的解析参数检测
    public static String checkMachineModel(String brand, String model, String os) {

        // Uses fastjson's JSONObject, not org.json's.
        com.alibaba.fastjson.JSONObject paramsObj = new com.alibaba.fastjson.JSONObject();
        paramsObj.put("brand", brand);
        paramsObj.put("model", model);
        paramsObj.put("ostype", os);
        String paramStr = paramsObj.toString();

        // The result is the reply body, a status code as digits, or an "err: …" text. It is never
        // null for HTTP-level failures.
        return submitPostStringData(CHECK_MECHINE_MODEL_URL, paramStr, null, "UTF-8", "application/json", "application/json", null);
    }

    public enum RequestMethod {
        GET, POST
    }

    /**
     * Every entry of httpCookies is sent as its own request header, under its key. mediaType is
     * used for both Content-Type and Accept, and both timeouts are 30 seconds.
     */
    public static String submitData(String submitUrlStr, String paramStr,
                                    Map<String, String> httpCookies, String requestMethod,
                                    String charset, String mediaType) throws Exception {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL url = new URL(submitUrlStr);
            urlConnection = (HttpURLConnection) url.openConnection();

            // 设置连接超时时间和读取超时时间
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod(requestMethod);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", mediaType);
            urlConnection.setRequestProperty("Accept", mediaType);
            if (null != httpCookies) {
                for (Map.Entry<String, String> entry : httpCookies.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            PrintWriter out = new PrintWriter(new OutputStreamWriter(
                    urlConnection.getOutputStream(), charset));
            // send request params
            out.write(paramStr);
            out.flush();
            out.close();

            // 判断请求是否成功
            if (urlConnection.getResponseCode() == 200) {
                result = dealResponseResult(urlConnection.getInputStream());
            }
        } catch (Exception e) {
            // Exceptions are passed up unchanged. The finally block still disconnects first.
            throw e;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result;
    }

    private static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in 1 KB chunks until end of stream. A read error keeps whatever was already
        // buffered. The bytes are decoded with the platform default charset.
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    /**
     * 新接口 new
     */
    public static String sendCodeInformation(Product product) {

        // Copies scan fields from the Product and device fields from Constants into a NewProduct,
        // then posts it as JSON to the scan URL.
        NewProduct np = new NewProduct();

        // As in sdkCheck, an empty user name becomes "-1" in the shared Constants.
        if (Constants.userName == null || Constants.userName.length() == 0) {
            Constants.userName = (-1) + "";
        }
        np.userid = Constants.userName;
        np.lang = LocaleUtil.getLanguage(Constants.mContext);
        np.scantype = product.scanMode;
        np.code = product.id;
        np.lon = product.location_x;
        np.lat = product.location_y;
        np.addr = product.location_adr;
        np.timestamp = System.currentTimeMillis() + "";
        np.suntechkey = product.suntechkey;
        np.model = Constants.model;
        np.brand = Constants.brand;
        // An empty model or IMEI is sent as the literal text "null". An actual null is left as
        // null.
        if (np.model != null && np.model.equals("")) {
            np.model = "null";
        }

        np.imei = Constants.imei;
        if (np.imei != null && np.imei.equals("")) {
            np.imei = "null";
        }
        np.counterfeit = product.counterfeit;
        np.type = product.scanType;
        np.osversion = Constants.osVersion;
        np.ostype = "0";
        np.packgename = Constants.packagename;
        String sendString = JSON.toJSONString(np);
        Logger.log(TAG, "httpurl:" + SCANQUERYHTTPURL);
        Logger.log(TAG, "sendString:" + sendString);
        String strResult = submitPostStringData(SCANQUERYHTTPURL, sendString, null, "UTF-8", "application/json", "application/json", null);
        Logger.log(TAG, "strResult:" + strResult);

        return strResult;
    }


    /**
     * Shortcut that POSTs JSON text as UTF-8 with JSON content and accept types, and no length or
     * authorization header.
     */
    public static String postStringData(String strUrlPath, String data) {

        return submitPostStringData(strUrlPath, data, null, "UTF-8", "application/json", "application/json", null);
    }

    /**
     * 发送到服务器
     */
    public static String submitPostStringData(String strUrlPath, String data, String contentLength,
                                              String contentCharset, String contentType, String accept, String authorization) {
        // The connect timeout is 6 seconds and the read timeout is 30 seconds. Each optional
        // header is set only when its value is non-empty.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间和读取超时时间
            urlConnection.setConnectTimeout(6 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            // 设置请求方式为post
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            // 设置请求属性
            if (contentType != null && contentType.length() > 0) {
                urlConnection.setRequestProperty("Content-Type", contentType);
            }
            if (accept != null && accept.length() > 0) {
                urlConnection.setRequestProperty("Accept", accept);
            }
            if (authorization != null && authorization.length() > 0) {
                urlConnection.setRequestProperty("Authorization", authorization);
            }
            if (contentLength != null && contentLength.length() > 0) {
                urlConnection.setRequestProperty("Content-Length", contentLength);
            }
            // 向server发送数据
            PrintWriter out = new PrintWriter(new OutputStreamWriter(
                    urlConnection.getOutputStream(), contentCharset));
            out.write(data);
            out.flush();
            out.close();

            // 判断请求是否成功
            int responseCode = urlConnection.getResponseCode();
            // A non-200 status comes back as its decimal text, for example "404", so callers must
            // tell it apart from a reply body.
            if (responseCode == 200) {
                return dealResponseResult(urlConnection.getInputStream());
            } else {
                return responseCode + "";
            }
        } catch (IOException e) {
            // Any IOException, a malformed URL included, comes back as "err: " followed by the
            // message, or by nothing when the message is null.
            e.printStackTrace();
            return "err: " + (e.getMessage() != null ? e.getMessage() : "");
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }


}
