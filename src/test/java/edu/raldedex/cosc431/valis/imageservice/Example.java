package edu.raldedex.cosc431.valis.imageservice;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What an app does with the library; run it with the README's example command. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ImageService images = ImageService.getInstance();
        System.out.println("Avatars: " + images.getAvatars().size());
        System.out.println("Icons on offer: " + images.getAvailableImageIds());
        images.setImage("0", 4);
        Bitmap bitmap = null;
        // This loop retries on any RuntimeException and has no attempt limit, unlike the test
        // helper.
        while (bitmap == null) {
            try {
                bitmap = images.getImage("0");
            } catch (RuntimeException e) {
                System.out.println(e.getMessage() + ", retrying");
            }
        }
        System.out.printf("Avatar 0 image: %dx%d, colour #%08X%n",
                bitmap.getWidth(), bitmap.getHeight(), bitmap.getPixel(24, 24));

        TodosService todos = TodosService.getInstance(TodosService.FAST);
        String listed = todos.getTodos();
        System.out.println("Todos: " + listed);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String before = sdf.format(new Date());
        Thread.sleep(10);
        String now = sdf.format(new Date());
        JSONObject changed = new JSONArray(listed).getJSONObject(1)
                .put("title", "Todo1, done").put("completed", true).put("lastModified", now);
        JSONObject added = new JSONObject().put("title", "Buy milk").put("content", "Two litres")
                .put("completed", false).put("createdAt", now).put("lastModified", now);
        todos.putTodos(new JSONArray().put(added).put(changed).toString());
        System.out.println("Todos since " + before + ": " + todos.getTodos(before));
    }
}
