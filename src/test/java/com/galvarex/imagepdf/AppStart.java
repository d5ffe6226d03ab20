package com.galvarex.imagepdf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import stubs.media.MediaIndexProvider;

/**
 * The start: runs the app on Robolectric's emulated device. The files of the folder given as
 * -Dfiles=DIR go onto the device with their modification times (images into Pictures, PDFs into
 * Download/<app_name>), the storage permission is granted as the device's user would, and the
 * launcher activity that the manifest names is launched. It prints what the main screen shows and
 * draws the screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        String dir = System.getProperty("files");
        File[] files = dir == null || dir.isEmpty() ? new File[0] : new File(dir).listFiles();
        for (File file : files) {
            String folder = file.getName().toLowerCase().endsWith(".pdf")
                    ? Environment.DIRECTORY_DOWNLOADS + "/" + app.getString(R.string.app_name) : Environment.DIRECTORY_PICTURES;
            File target = new File(Environment.getExternalStorageDirectory(), folder + "/" + file.getName());
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath());
            target.setLastModified(file.lastModified());
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        AppTestSupport.idle();

        System.out.println("== " + app.getString(R.string.app_name) + ": main screen");
        TextView notFound = activity.findViewById(R.id.txt_pdf_not_found);
        if (notFound.getVisibility() == View.VISIBLE) {
            System.out.println(notFound.getText());
        }
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txt_folder_name)).getText() + "  |  "
                    + ((TextView) row.findViewById(R.id.txt_size)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", "main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn to " + png.getAbsolutePath());
    }
}
