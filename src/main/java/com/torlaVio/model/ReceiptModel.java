/*
 * Request body filled only through setters. Gson serialises the private fields by name, so
 * renaming a field changes the JSON key the server receives.
 */
package com.torlaVio.model;

import java.util.List;

/**
 * 回单上传/修改的请求体，由 Gson 转成 JSON 提交。
 */
public class ReceiptModel {

    private List<ImageDto> imageDtos;
    private String orderCode;
    private String transportCode;

    public void setImageDtos(List<ImageDto> imageDtos) {
        this.imageDtos = imageDtos;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setTransportCode(String transportCode) {
        this.transportCode = transportCode;
    }

    /**
     * 一张回单图片：上传接口返回的 key 和地址
     */
    public static class ImageDto {
        /**
         * Serialised as "imageKey" and "imageUrl", one entry per uploaded receipt image.
         */
        private String imageKey;
        private String imageUrl;

        public void setImageKey(String imageKey) {
            this.imageKey = imageKey;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
