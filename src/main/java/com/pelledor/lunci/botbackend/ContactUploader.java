package com.pelledor.lunci.botbackend;

public class ContactUploader {
    public static void upload(boolean showResult) {
    }
}
