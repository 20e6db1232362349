/*
 * Simulates a slow, unreliable image backend through one shared instance. The constructor builds
 * 100 avatars and records each avatar's getImg value under its getId string. setImage and getImage
 * both sleep to mimic latency, then write or read that shared map. getImage also fails at random
 * and loads the bitmap from a classpath resource named after the stored icon id.
 */
package edu.raldedex.cosc431.valis.imageservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ImageService {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ImageService ourInstance = new ImageService();

    /**
     * Maps id strings to icon ids; filled by the constructor, updated by setImage and read by
     * getImage.
     */
    private static ConcurrentHashMap<String, Integer> avatarImageIds;

    public static ImageService getInstance() {
        return ourInstance;
    }

    private ImageService() {
        // Instance field initializers run before this body even though they are written below it,
        // so icons and random already exist here.
        icons.add(1);
        icons.add(2);
        icons.add(3);
        icons.add(4);
        icons.add(5);

        avatarImageIds = new ConcurrentHashMap<>();
        data = new ArrayList<>();


        // Twenty passes of five give 100 avatars, each registered in avatarImageIds under its id as
        // a string.
        for (int i = 0; i < 100; i += 5) {
            Avatar a = new Avatar("Avatar 1", 1, i+0);
            avatarImageIds.put(Integer.toString(a.getId()), a.getImg());
            data.add(a);

            a = new Avatar("Avatar 2", 2, i+1);
            avatarImageIds.put(Integer.toString(a.getId()), a.getImg());
            data.add(a);

            a = new Avatar("Avatar 3", 3, i+2);
            avatarImageIds.put(Integer.toString(a.getId()), a.getImg());
            data.add(a);

            a = new Avatar("Avatar 4", 4, i+3);
            avatarImageIds.put(Integer.toString(a.getId()), a.getImg());
            data.add(a);

            a = new Avatar("Avatar 5", 5, i+4);
            avatarImageIds.put(Integer.toString(a.getId()), a.getImg());
            data.add(a);
        }

    }

    private List<Avatar> data;
    private Random random = new Random();
    private List<Integer> icons = new ArrayList<>();

    public List<Avatar> getAvatars() {
        // Hands out the internal list itself, so any changes a caller makes show up in the
        // service.
        return data;
    }

    public List<Integer> getAvailableImageIds() {
        return icons;
    }

    public void setImage(String id, int imageId) {
        // Only icon ids 1 to 5 pass this check; the int is boxed before the lookup.
        if (!icons.contains(imageId)) {
            throw new RuntimeException("Icon id not available");
        }
        // simulated latency
        try {
            // Waits 500 to 1499 ms; if interrupted, it returns without recording the new icon.
            Thread.sleep(random.nextInt(1000) + 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        avatarImageIds.put(id, imageId);
    }

    public Bitmap getImage(String id) {
        // simulated latency
        try {
            Thread.sleep(random.nextInt(1000) + 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        // simulated occasional failure
        int r = random.nextInt() % 100;
        if (r > 80) {
            throw new RuntimeException("Image not found");
        }

        // An id absent from avatarImageIds concatenates as "icon0null.png".
        try (InputStream is = this.getClass().getResourceAsStream("icon0"+avatarImageIds.get(id)+".png")) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
