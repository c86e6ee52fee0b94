/*
 * Tests the photo processor by writing a JPEG into the photo folder and handing its path to the
 * shared processor through process(), which waits for the worker thread to end, then checking the
 * files on disk. The processor and the config store are single shared instances, so each test
 * refreshes the config first and puts back any setting or queue it swaps. One test hands the
 * worker a queue whose first empty poll lets another thread enqueue a task, to check that this
 * late task still gets taken.
 */
package com.galnovio.wonderfie.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.galnovio.wonderfie.image.ConfigStore;
import com.galnovio.wonderfie.image.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

    @Test
    public void enqueuedPhotoGetsASmootherBrighterCopyBesideTheOriginal() throws Exception {
        // Resets the shared config so a setting left over from another test, such as saveOriginal,
        // does not change this run.
        ConfigStore.getInstance().refresh();
        // A seeded Random makes the noise the same on every run; v runs from 100 to 139, so red
        // stays within 140..179, green 100..139 and blue 80..119, all inside 0..255.
        Bitmap noisy = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                int v = 100 + random.nextInt(40);
                noisy.setPixel(x, y, Color.rgb(v + 40, v, v - 20));
            }
        }
        String path = FileUtils.getPhotoDir() + "shot.jpg";
        FileOutputStream out = new FileOutputStream(path);
        // Quality 100 keeps most of the noise, so the smoothing test has something to remove.
        noisy.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        process(path);

        assertTrue(new File(path).exists());
        Bitmap before = BitmapFactory.decodeFile(path);
        Bitmap after = BitmapFactory.decodeFile(FileUtils.getPhotoDir() + "shot_beauty.jpg");
        // The copy is scaled so its short side is 1.8 times the task's (72 px), keeping the ratio.
        assertEquals(96, after.getWidth());
        assertEquals(72, after.getHeight());
        // The original is scaled to the copy's 96x72 with filtering, so both bitmaps are compared
        // at the same size.
        Bitmap scaled = Bitmap.createScaledBitmap(before, 96, 72, true);
        // The copy must be at least 20% smoother than a plain resize, measured as horizontal green
        // steps.
        assertTrue(roughness(after) < roughness(scaled) * 0.8);
        assertTrue(mean(after) > mean(scaled));
    }

    @Test
    public void photoThatCannotBeDecodedIsKeptWithoutSaveOriginal() throws Exception {
        ConfigStore.getInstance().refresh();
        // With saveOriginal false, the original is a candidate for deletion once a beauty copy
        // exists.
        ConfigStore.getInstance().setValue("Beauty", "saveOriginal", "false");
        try {
            String path = FileUtils.getPhotoDir() + "broken.jpg";
            FileOutputStream out = new FileOutputStream(path);
            // Plain text under a .jpg name, so decoding the photo fails.
            out.write("not a picture".getBytes("UTF-8"));
            out.close();

            process(path);

            // No beauty copy was written, so the photo must not be deleted.
            assertTrue(new File(path).exists());
        } finally {
            // Runs in finally, so a failed assertion still leaves the setting at true for later
            // tests.
            ConfigStore.getInstance().setValue("Beauty", "saveOriginal", "true");
        }
    }

    @Test
    public void photoQueuedJustAfterTheWorkerFoundTheQueueEmptyIsStillTaken() throws Exception {
        ConfigStore.getInstance().refresh();
        final ImageProcessor processor = ImageProcessor.getInstance();
        // The real queue is kept here and put back in finally, because the processor outlives this
        // test.
        ArrayBlockingQueue<ImageTask> queue = processor.taskQueue;
        processor.taskQueue = new ArrayBlockingQueue<ImageTask>(100) {
            // The flag lets the injected enqueue happen only once; without it, every empty poll
            // would start another enqueue and the worker would never see an empty queue.
            boolean raced;

            @Override
            public ImageTask poll() {
                ImageTask task = super.poll();
                if (task == null && !raced) {
                    raced = true;
                    // Another thread's enqueue lands before the worker marks itself finished.
                    Thread other = new Thread(() -> processor.enqueue(FileUtils.getPhotoDir() + "late.jpg", 40, 60));
                    other.start();
                    try {
                        // Joining makes sure late.jpg is already queued when this poll still
                        // returns null to the worker.
                        other.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return task;
            }
        };
        try {
            process(FileUtils.getPhotoDir() + "first.jpg");
            // The queue can only be empty if the worker took late.jpg after finding the queue
            // empty.
            assertTrue(processor.taskQueue.isEmpty());
        } finally {
            processor.taskQueue = queue;
        }
    }

    /** Runs the photo through the processor and waits for its worker to finish. */
    private static void process(String path) throws InterruptedException {
        // Waits for the worker by polling its field, which means the field has to go back to null
        // when the worker ends.
        ImageProcessor processor = ImageProcessor.getInstance();
        // The processor is one per process: a worker left by another test's app must be gone first.
        Thread left = processor.worker;
        if (left != null) {
            // Waits up to 20 s; the field is then cleared either way, so the next enqueue starts
            // from a known state.
            left.join(20000);
            processor.worker = null;
        }
        processor.enqueue(path, 40, 60);
        // Times out after 20 s without failing, which leaves the result to the caller's
        // assertions.
        long end = System.currentTimeMillis() + 20000;
        while (processor.worker != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Sums the absolute green differences between each pair of neighbours in a row, starting at x
     * = 1; a 96x72 bitmap gives 95 × 72 = 6840 pairs.
     */
    private static double roughness(Bitmap b) {
        double sum = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 1; x < b.getWidth(); x++) {
                sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x - 1, y)));
            }
        }
        return sum;
    }

    /**
     * Returns the average green value over all pixels, used as the brightness measure.
     */
    private static double mean(Bitmap b) {
        double sum = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                sum += Color.green(b.getPixel(x, y));
            }
        }
        return sum / (b.getWidth() * b.getHeight());
    }
}
