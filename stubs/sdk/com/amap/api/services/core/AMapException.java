/*
 * Stand-in for AMap's search SDK (com.amap.api.services), which no registry serves.
 * Only the result codes the POI search stand-in gives.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_CLIENT_INVALID_PARAMETER = 1901;
}
