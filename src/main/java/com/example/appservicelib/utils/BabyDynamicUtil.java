package com.example.appservicelib.utils;

import android.content.Context;
import android.content.Intent;

import com.example.appservicelib.service.BabyDynamicService;

public class BabyDynamicUtil {

    /**
     * Starts BabyDynamicService with the given flag (false when the app comes to the foreground,
     * true when it goes to the background).
     */
    public static void startService(Context context, boolean flag) {
        Intent intent = new Intent(context, BabyDynamicService.class);
        intent.putExtra(BabyDynamicService.EXTRA_FLAG, flag);
        context.startService(intent);
    }
}
