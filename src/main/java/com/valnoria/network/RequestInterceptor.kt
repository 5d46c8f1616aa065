/*
 * Adds an X-TOKEN header taken from saved preferences to every request, plus a deviceType=android
 * marker. GET requests get the marker as a query parameter, and all other requests are resent as a
 * POST form body.
 */
package com.valnoria.network

import com.valnoria.utils.SpUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest: Request = chain.request()
        val newRequest = oldRequest.newBuilder()
        val urlRequest = oldRequest.url.newBuilder()
        newRequest.addHeader("X-TOKEN",SpUtils.get("xToken",""))
        if (oldRequest.method == "GET"){
            urlRequest.addEncodedQueryParameter("deviceType","android")
            newRequest.url(urlRequest.build())
        }else{
            // Any original body that is not a FormBody is replaced by a form holding only
            // deviceType.
            val body = FormBody.Builder()
            if (oldRequest.body is FormBody){
                val bodyData = oldRequest.body as FormBody
                for (i in 0 until bodyData.size){
                    // addEncoded copies the already-encoded pairs so they are not encoded twice.
                    body.addEncoded(bodyData.encodedName(i),bodyData.encodedValue(i))
                }
            }
            body.addEncoded("deviceType","android")
            newRequest.post(body.build())
        }


        return chain.proceed(newRequest.build())
    }
}
