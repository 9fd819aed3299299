/*
 * Static helpers that forward to two shared singletons: one gathers data for a context and returns
 * it as a map, the other sends a statistics category.
 */
package com.my.target.common;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.my.target.DataCollector;
import com.my.target.StatSender;

import java.util.Map;

/**
 * Utility class
 */
public class MyTargetUtils {

    @WorkerThread
    public static Map<String, String> collectInfo(@NonNull Context context) {
        // Data is collected into the shared instance before being read back, so this call must
        // come first.
        DataCollector.instance.collectData(context);
        return DataCollector.instance.getData();
    }

    public static void sendStat(@NonNull String category, @NonNull Context context) {
        StatSender.instance.send(category, context);
    }

}
