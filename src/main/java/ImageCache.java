/*
 * Loads images by name from "/name.png" on first request and keeps them in a Hashtable keyed by
 * that name; evict drops an entry so the next getImage reloads it.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public static ImageCache instance = new ImageCache();
    private Hashtable cache = new Hashtable();

    public final Image getImage(String resource) {
        Image img = null;

        if ((img = (Image) cache.get(resource)) == null) {
            // A failed load returns null and caches nothing, so each later call retries.
            try {
                img = Image.createImage(new StringBuffer().append("/").append(resource).append(".png").toString());
                cache.put(resource, img);
            }
            catch (IOException e1) {
            }

        }

        return img;
    }

    public final void evict(String resource) {
        try {
            if (cache.get(resource) != null) {
                cache.remove(resource);
            }
        }
        catch (Exception e) {
            return;
        }
    }

}
