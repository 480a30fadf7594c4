/*
 * Callback type for reporting one selected image's path.
 */
package com.pelledor.lunci.activity;

interface ImageCallBack {
    void onSingleImageSelected(String path);
}
