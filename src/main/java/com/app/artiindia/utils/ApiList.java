/*
 * Builds the server addresses the app calls. One base address is read from the backend.url system
 * property, with a built-in default, and image folder paths and endpoint paths are appended to it.
 * The four image addresses are fixed once, when the class loads. Each endpoint getter joins
 * BaseUrl with its path anew on every call and also stores the result in the shared url field, so
 * url always holds the endpoint most recently asked for.
 */
package com.app.artiindia.utils;

public class ApiList {
    public static String url="";
    /**
     * Every path below is appended with no separator, so a value given through the property must
     * end in a slash.
     */
    public static String BaseUrl = System.getProperty("backend.url", "https://www.shop-backend.example/app_admin/");
    /**
     * Computed at class load, so assigning BaseUrl later does not change these four image folders.
     */
    public static String ProductImageUrl = BaseUrl +"assets/images/products/";
    public static String VisualAidUrl = BaseUrl +"assets/images/visualaid/";
    public static String NewsfeedImageUrl = BaseUrl +"assets/images/newsfeed/";
    public static String InvoiceUrl = BaseUrl +"assets/images/orderInvoice/";

    public static String getInvoiceUrl() {
        return InvoiceUrl;
    }

    public static String getNewsfeedImageUrl() {
        return NewsfeedImageUrl;
    }

    public static String getProductImageUrl() {
        return ProductImageUrl;
    }

    public static String getVisualAidUrl() {
        return VisualAidUrl;
    }

    public static String getProductsListApiUrl(){
        url = BaseUrl + "api-v1-products";
        return url;
    }

    public static String getSearchProductsApiUrl(){
        url = BaseUrl + "api-v1-search";
        return url;
    }

    /**
     * Distributor and sub-distributor login share one endpoint. So do sign-up and sub-distributor
     * creation, the two place-order getters, and the two getters returning api-v1-orders.
     */
    public static String getDistributorLoginApiUrl(){
        url = BaseUrl + "api-v1-login";
        return url;
    }

    public static String getDistributorChangePasswordApiUrl(){
        url = BaseUrl + "api-v1-change-distributor-password";
        return url;
    }

    public static String getSubDistributorLoginApiUrl(){
        url = BaseUrl + "api-v1-login";
        return url;
    }

    public static String getNewsfeedApiUrl(){
        url = BaseUrl + "api-v1-newsfeeds";
        return url;
    }

    public static String getDistributorSignUpApiUrl(){
        url = BaseUrl + "api-v1-sign-up";
        return url;
    }

    public static String getCreateSubDistributorApiUrl(){
        url = BaseUrl + "api-v1-sign-up";
        return url;
    }

    public static String getSubDistributorsListApiUrl(){
        url = BaseUrl + "api-v1-sub-list";
        return url;
    }

    public static String getAllCategoriesApiUrl(){
        url = BaseUrl + "api-v1-categories";
        return url;
    }

    public static String getDistributorPlaceOrdersApiUrl(){
        url = BaseUrl + "api-v1-place-order";
        return url;
    }

    public static String getDistributorOrders(){
        url = BaseUrl + "api-v1-orders";
        return url;
    }

    public static String getSubDistributorOrdersApiUrl(){
        url = BaseUrl + "api-v1-orders";
        return url;
    }

    public static String getSubDistributorOrders(){
        url = BaseUrl + "api-v1-suborders";
        return url;
    }

    public static String getSubDistributorPlaceOrdersApiUrl(){
        url = BaseUrl + "api-v1-place-order";
        return url;
    }
    public static String getDeleteSubdistributorApiUrl(){
        url = BaseUrl + "api-v1-sub-delete";
        return url;
    }
    public static String getCurrentAppVersionApiUrl(){
        url = BaseUrl + "api-v1-get-current-version";
        return url;
    }
}
