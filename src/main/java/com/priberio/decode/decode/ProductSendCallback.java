/*
 * Response callback passed to HttpTasks.submitCodeInfo; it keeps the submitted Product so that a
 * successful response body can be checked against it in ScanDecoder.verifyResponse.
 */
package com.priberio.decode.decode;

import com.priberio.decode.network.HttpTasks;
import com.priberio.decode.network.pojo.Product;

class ProductSendCallback implements HttpTasks.ResultCallback {

    final ScanDecoder decoder;
    final Product product;

    ProductSendCallback(ScanDecoder decoder, Product product) {
        this.decoder = decoder;
        this.product = product;
    }

    @Override
    public void onSuccess(String response) {
        decoder.verifyResponse(response, product);
    }

    /**
     * A request failure is not passed on, so no ScanResult is dispatched for it.
     */
    @Override
    public void onError(Exception e) {

    }


}
