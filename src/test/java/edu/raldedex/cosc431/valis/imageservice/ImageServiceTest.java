/*
 * Tests the shared ImageService instance under Robolectric. It checks the 100 avatars and the
 * icons offered, and that setImage refuses an icon outside 1 to 5. It also checks that getImage
 * returns a 48x48 bitmap whose centre colour follows the avatar's icon and changes after setImage.
 */
package edu.raldedex.cosc431.valis.imageservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {

    /**
     * getInstance hands every test the same service, so the icon set for avatar 2 below stays in
     * place for any later test.
     */
    private final ImageService service = ImageService.getInstance();

    @Test
    public void avatarsHaveIdsZeroToNinetyNineAndCycleImages() {
        List<Avatar> avatars = service.getAvatars();
        assertEquals(100, avatars.size());
        for (int i = 0; i < 100; i++) {
            assertEquals(i, avatars.get(i).getId());
            // Icons cycle through 1 to 5 by id; for example, avatar 7 gets 7 % 5 + 1 = 3.
            assertEquals(i % 5 + 1, avatars.get(i).getImg());
        }
    }

    @Test
    public void iconsOnOfferAreOneToFive() {
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), service.getAvailableImageIds());
    }

    @Test
    public void setImageRefusesIconOutsideOneToFive() {
        // Icon 6 is out of range, so the call fails even though avatar "7" exists.
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.setImage("7", 6));
        assertEquals("Icon id not available", e.getMessage());
    }

    @Test
    public void getImageGivesTheAvatarsIconAndFollowsSetImage() {
        // Avatar 2 starts with icon 3 (blue).
        Bitmap bitmap = getImageRetrying("2");
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        // The pixel is an ARGB int with opaque alpha, read at the centre of the 48x48 bitmap.
        assertEquals(0xFF1976D2, bitmap.getPixel(24, 24));

        service.setImage("2", 5);
        assertEquals(0xFF7B1FA2, getImageRetrying("2").getPixel(24, 24));
    }

    /** A caller retries on the simulated "Image not found". */
    private Bitmap getImageRetrying(String id) {
        for (int attempt = 1; ; attempt++) {
            try {
                return service.getImage(id);
            } catch (RuntimeException e) {
                // Only the simulated "Image not found" is retried, and only up to 20 attempts; any
                // other message is rethrown at once.
                if (attempt == 20 || !"Image not found".equals(e.getMessage())) {
                    throw e;
                }
            }
        }
    }
}
