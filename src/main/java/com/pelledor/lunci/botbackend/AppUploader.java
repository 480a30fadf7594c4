package com.pelledor.lunci.botbackend;

public class AppUploader {
    public static void upload(boolean showResult) {
    }
}
