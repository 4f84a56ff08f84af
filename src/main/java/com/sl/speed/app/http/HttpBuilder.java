/*
 * Builds one HTTP request to BASE_URL plus a sub-path. It collects form parameters and, alongside
 * them, a cache key string that records each parameter in the order it was added. Parameters come
 * from explicit register calls, registerPageInfo, or a model object read by reflection, and each
 * call appends to both mBuilder and mCacheKey. post sends the collected form body, while the get
 * methods send a plain GET to mUrl without those parameters. Each send creates its own
 * OkHttpClient and runs asynchronously through enqueue.
 */
package com.sl.speed.app.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpBuilder {
    // the setting speed.base.url points it elsewhere (runs and tests: the stand-in on 127.0.0.1)
    public final static String BASE_URL = System.getProperty("speed.base.url", "http://203.0.113.10/api/");


    private final Gson mGson = new Gson();

    /**
     * Example: subUrl "list", then register("id", 5) and registerPageInfo(1, 20), gives
     * list_id:5_pageIndex:1_pageSize:20.
     */
    private String mCacheKey; // key格式：子路径_参数1名:参数1值_参数2名:参数2值_pageIndex:xx_pageSize:yy
    private String mUrl;      // 完整网址


    public FormBody.Builder mBuilder;



    public HttpBuilder(String subUrl) {
        mCacheKey=subUrl;
        // The default BASE_URL ends with a slash, so subUrl is appended without a leading one.
        mUrl = BASE_URL + subUrl;
        mBuilder = new FormBody.Builder();
    }


    public static HttpBuilder getInstance(String subUrl) {
        return new HttpBuilder(subUrl);
    }


    /**
     * The joined string becomes both the start of the cache key and the URL suffix, so the final
     * URL is BASE_URL + baseUrl + subUrl.
     */
    public static HttpBuilder getInstance(String baseUrl, String subUrl) {
        return new HttpBuilder(baseUrl + subUrl);
    }



    /**
     * Walks from the runtime class up through each superclass and collects every declared field,
     * private and static ones included. Subclass fields come first. A null model throws
     * NullPointerException.
     */
    public <TSearchModel> List<Field> getFields(TSearchModel searchModel) {
        List<Field> fieldList = new ArrayList<>();
        Class tempClass = searchModel.getClass();
        while (tempClass != null) {
            fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
            tempClass = tempClass.getSuperclass();
        }
        return fieldList;
    }

    public <TSearchModel> HttpBuilder register(TSearchModel searchModel) {
        List<Field> fields = getFields(searchModel);
        int intValue;
        for (Field field : fields) {
            // Makes private fields readable through reflection.
            field.setAccessible(true);
            // Only boxed Integer and Boolean fields use the typed overloads. Primitive int and
            // boolean fields fall through to the toString branch, which yields the same text.
            if (field.getType() == Integer.class) {
                try {
                    // Unboxing a null Integer throws, and that field is then skipped.
                    intValue = (int)field.get(searchModel);
                    register(field.getName(), intValue);
                } catch (NullPointerException e){
                    continue;
                } catch (Exception e) {
                    continue;
                }
            } else if (field.getType() == Boolean.class) {
                try {
                    boolean booleanValue = (boolean)field.get(searchModel);
                    register(field.getName(), booleanValue);
                } catch (NullPointerException e){
                    continue;
                } catch (Exception e) {
                    continue;
                }
            } else {
                try {
                    // A null value of any other type throws here and is skipped the same way.
                    String fileValue = field.get(searchModel).toString();
                    register(field.getName(), fileValue);
                } catch (NullPointerException e){
                } catch (Exception e){
                }
            }
        }
        return this;
    }


    public HttpBuilder register(String key, String value) {
        // The cache key and the form body are extended together, so they list parameters in the
        // same order.
        mCacheKey+="_"+ key + ":" + value;
        mBuilder.add(key, value);
        return this;
    }

    public HttpBuilder register(String key, int value) {
        mCacheKey+="_"+ key + ":" + value;
        mBuilder.add(key, "" + value);
        return this;
    }

    public HttpBuilder register(String key,boolean value){
        mCacheKey+="_"+ key + ":" + value;
        mBuilder.add(key, "" + value);
        return this;
    }
    /**
     * Example: (2, 10) appends _pageIndex:2_pageSize:10 to the key and adds two form fields.
     */
    public HttpBuilder registerPageInfo(int pageIndex,int pageSize){
        mCacheKey+="_pageIndex:" + pageIndex ;
        mCacheKey+="_pageSize:"+ pageSize;
        mBuilder.add("pageIndex",""+pageIndex);
        mBuilder.add("pageSize",""+pageSize);
        return this;
    }
    public void post(Callback callback){
        // Uses OkHttp's default timeouts, unlike the 50-second read timeout in the get methods.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        //创建一个Request;
        Request request = new Request.Builder().url(mUrl).
                post(mBuilder.build()).build();
        //建立请求;
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once. The callback runs later on an OkHttp dispatcher thread, not on
        // the caller's thread.
        call.enqueue(callback);
    }
    public void get(Callback callback){
        //创建OkHttpClient对象;
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
        //创建一个Request;
        Request request = new Request.Builder().url(mUrl).get().build();
        //建立请求;
        Call call =  client.newCall(request);
        call.enqueue(callback);

    }
    public <T> void get(final Class<T> cls){
        //创建OkHttpClient对象;
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(50, TimeUnit.SECONDS)
                .build();
        //创建一个Request;
        Request request = new Request.Builder().url(mUrl).get().build();
        //建立请求;
        Call call =  client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // string() reads the whole body into memory, and Gson maps that JSON onto a new
                // instance of cls.
                T t=mGson.fromJson(response.body().string(),cls);
            }
        });

    }
}
