package org.quavalin.kentekeninfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.github.kittinunf.fuel.core.FuelManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavalin.kentekeninfo.stub.PlatesApi;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test. Robolectric is the app's host: this starts the plates API
 * stand-in, BaseApplication and MainActivity with the app pointed at the stand-in, and writes a
 * PNG of the screen to start.png (default target/start.png). Given start.plate, it starts the
 * watch screen for that plate instead, and plays the paired phone: it answers the watch's request
 * on /kenteken with the stand-in's summary of that plate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PlatesApi api = PlatesApi.start();
        FuelManager.Companion.getInstance().setBasePath(api.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        String plate = System.getProperty("start.plate", "");
        GoogleApiClient phone = null;
        Activity activity;
        if (plate.isEmpty()) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } else {
            RuntimeEnvironment.setQualifiers("+watch");
            phone = new GoogleApiClient.Builder(context).addApiIfAvailable(Wearable.API).build();
            phone.connect();
            shadowOf(Looper.getMainLooper()).idle();
            GoogleApiClient client = phone;
            Wearable.DataApi.addListener(phone, events -> {
                for (DataEvent event : events) {
                    DataMap request = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                    if (!request.containsKey("kenteken")) continue;
                    PutDataMapRequest answer = PutDataMapRequest.create("/samenvatting");
                    answer.getDataMap().putString("samenvatting", api.samenvatting(request.getString("kenteken")));
                    Wearable.DataApi.putDataItem(client, answer.asPutDataRequest());
                }
            });
            Intent intent = new Intent(context, KentekenActivity.class)
                    .putExtra(context.getString(R.string.kenteken), plate);
            activity = Robolectric.buildActivity(KentekenActivity.class, intent).setup().get();
        }
        // Let the requests come back and the screen settle.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: wrote " + png.getAbsolutePath());
        if (phone != null) phone.disconnect();
        api.stop();
    }
}
